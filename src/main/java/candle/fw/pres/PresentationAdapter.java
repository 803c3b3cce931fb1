/*
 * Base class for Swing presentation adapters placed in a workspace. Mouse and key listeners
 * registered on the adapter's components turn raw AWT events into AdapterInputEvents, pass them to
 * an optional input dispatcher, and build context popups. A popup is assembled from workspace
 * entries, object-type actions, enabled workspace links and split, print, find and properties
 * items, and its choices come back through actionPerformed. doLink resolves a link target in the
 * navigator tree and switches workspaces later on the event dispatch thread. The popup definition,
 * dispatcher, menu, active flag, find dialog and never-again flag are static, so every instance
 * shares them; child adapters and link anchors are per instance.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.AttributeValidator;
import candle.fw.model.Link;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedAffinityMatchPredicate;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.UserManager;
import candle.fw.model.VersionedObjectMatchPredicate;
import candle.fw.pres.adapters.SplitterAdapter;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.pres.dialogs.AttributeSelectionDialog;
import candle.fw.pres.dialogs.FindDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.swing.ui.TivoliSplitPane;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;
import candle.kjr.util.AffinityFilter;
import candle.kjr.util.Colors;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.UnaryPredicate;
import com.objectspace.jgl.predicates.UnaryAnd;

import ilog.views.util.print.IlvPage;
import ilog.views.util.print.IlvPrintableDocument;
import ilog.views.util.print.IlvPrintableObject;
import ilog.views.util.print.IlvPrintingController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicArrowButton;

public abstract class PresentationAdapter extends Adapter implements AdapterInputNotifier, ActionAdapterListener,
        AttributeValidator, Findable {
    /**
     * Trace unit shared by the class; methods open a Function from it on entry and close it with
     * exit or exitFunction, whose argument is also the value returned.
     */
    static Unit unit = null;
    static {
        unit = new Unit("PresentationAdapter", "candle.fw.pres", "1.95.1.7");
    }

    /**
     * Wait limit in milliseconds for navigator.wait after a navigator switch, so a switch blocks
     * the caller for at most 10 seconds if no notify arrives.
     */
    protected static final int MAXWAIT = 10000;
    private static final Bundle bundle = KfwBundle.getBundle();
    /**
     * Yes and No labels; their positions 0 and 1 match YES_OPTION and NO_OPTION, because
     * showOptionDialog returns the index of the pressed button.
     */
    private static final String[] OPTION_BTNS = { bundle.getString("YES"), bundle.getString("NO") };
    /**
     * The same two labels plus a help label at index 2, which is HELP_OPTION; used only when the
     * caller allows help.
     */
    private static final String[] MULT_OPTION_BTNS = { bundle.getString("YES"), bundle.getString("NO"),
            bundle.getString("KFWu0001") };
    /**
     * These are indexes into the option arrays, not JOptionPane constants; closing the dialog
     * returns -1, which matches none of them.
     */
    private static final int YES_OPTION = 0;
    private static final int NO_OPTION = 1;
    private static final int HELP_OPTION = 2;
    private static final String IBMCopyright = FW_Globals.IBMCopyright;
    /**
     * Created lazily by registerComponentListeners and set to null by deregisterComponentListeners
     * and cleanup, so a later registration gets fresh listener objects.
     */
    protected AdapterMouseListener mouseListener;
    protected AdapterKeyListener keyListener;
    /**
     * Null until the first addAdapterInputListener call; every input method checks for null and
     * then skips dispatch.
     */
    protected AdapterInputDispatcher adapterInputDispatcher;

    /**
     * Child adapters in insertion order, created by the first addAdapter; while it is null
     * getAdapters returns null and the child loops do nothing.
     */
    private PBasedList container;

    /**
     * Action ids put into popup menu definitions and switched on in actionPerformed; ids of 2000
     * and up are object actions, and link items use 1203 and up, so these fixed ids must stay
     * below 2000.
     */
    public interface Action {
        static final int SPLIT_VIEW_VERTICAL = 1000;

        static final int SPLIT_VIEW_HORIZONTAL = 1005;

        static final int VIEW_REMOVE = 1010;

        static final int PRINT_PREVIEW = 1012;

        static final int PRINT = 1014;

        static final int NEW = 1015;

        static final int DELETE = 1020;

        static final int START = 1025;

        static final int STOP = 1030;

        static final int VIEW_MAXIMIZE = 1035;

        static final int VIEW_RESTORE = 1040;

        static final int FIND = 1050;

        static final int TOGGLE_TOOLBAR = 1055;
    }

    /**
     * Returns whether a change to the adapter may go ahead. It returns true without asking unless
     * warnings are on and either the adapter is original, the user holds the admin-mode permission
     * and bYesNoOnly is set, or bAlwaysShowDialog is set. Otherwise the answer is Yes only when
     * the Yes button was pressed.
     */
    public static boolean OkToChangeOriginalAdapter(Adapter adapter, String title, String message, boolean bYesNoOnly,
            boolean bAllowHelp, boolean bAlwaysShowDialog) {
        Function function = unit.entry(entryOf.Public, "OkToChangeOriginalAdapter(Adapter)");

        boolean result = true;
        int choice = 0;
        // The permission lookup runs before the warning switch is read, so it happens even when
        // the method returns early.
        boolean isPermitted = UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE");

        boolean displayWarnings = true;
        String propValue = CNPGlobalAppContext.getProperty("cnp.view.change_remove.warning");
        // Compared case-insensitively with "true": "TRUE" keeps warnings on, "no" or any other
        // value turns them off, and a missing property leaves them on.
        if (propValue != null) {
            displayWarnings = propValue.toLowerCase().equals("true".toLowerCase());
        }

        boolean isAdapterOriginal = IsAdapterOriginal(adapter);

        // Turning warnings off skips the dialog entirely and grants the change whatever the
        // adapter or user.
        if (!displayWarnings) {
            return function.exitFunction(true);
        }

        // Example: an original adapter, a permitted user and bYesNoOnly false with
        // bAlwaysShowDialog false shows nothing and returns true.
        if ((isAdapterOriginal && isPermitted && bYesNoOnly) || bAlwaysShowDialog) {
            boolean bContinue;
            Font font = new Font("Dialog", Font.PLAIN, 12);
            JPanel messagePanel = new JPanel(new BorderLayout(0, 5));
            JCheckBox dontShowAgainCB = new JCheckBox(bundle.getString("KFWx1002"));
            dontShowAgainCB.setFont(font);
            JTextArea textArea = new JTextArea(message);
            textArea.setBackground(Colors.dialogBackground());
            textArea.setFont(font);
            textArea.setEditable(false);
            messagePanel.add(textArea, BorderLayout.CENTER);
            messagePanel.add(dontShowAgainCB, BorderLayout.SOUTH);
            bContinue = true;

            // Loops only while Help was pressed; each pass shows the same panel again, so the
            // checkbox keeps its state between passes.
            do {
                bContinue = false;
                // The owner frame is looked up on every pass from the adapter's component, which
                // must be a Container.
                Frame frame = WindowAdapter.getFrame((Container) adapter.getComponent());
                // Warning icon for plain yes/no prompts, question icon otherwise; the third Help
                // button appears only when bAllowHelp is set, and the Yes label is the default
                // button.
                choice = JOptionPane.showOptionDialog(frame, messagePanel, title, JOptionPane.YES_NO_OPTION,
                        bYesNoOnly ? JOptionPane.WARNING_MESSAGE : JOptionPane.QUESTION_MESSAGE, null,
                        bAllowHelp ? MULT_OPTION_BTNS : OPTION_BTNS, OPTION_BTNS[0]);

                // Stored after every showing, whatever button was pressed, so checking the box
                // turns the warning off for all later calls.
                if (dontShowAgainCB.isSelected()) {
                    CNPGlobalAppContext.putProperty("cnp.view.change_remove.warning", "false");
                }
                // Any result other than index 0, including a closed dialog, is a refusal.
                result = choice == YES_OPTION;

                // Help opens the help topic and shows the dialog again; the false result of this
                // pass is replaced by the next pass.
                if (choice == HELP_OPTION) {
                    HelpManager.loadTopic("kfw.linktarget.breakhelper", null);
                    bContinue = true;
                }
            } while (bContinue);
        }

        return function.exitFunction(result);
    }

    /**
     * Reads the "-919" property as a Boolean, defaulting to FALSE when absent; a non-Boolean value
     * there throws ClassCastException.
     */
    public static boolean IsAdapterOriginal(Adapter adapter) {
        Function function = unit.entry(entryOf.Public, "IsAdapterOriginal(Adapter)");

        boolean isAdapterOriginal = ((Boolean) adapter.getProperty("-919", Boolean.FALSE)).booleanValue();
        return function.exitFunction(isAdapterOriginal);
    }

    /*
     * Stub for controlling the row cursor feature. Empty in PresentationAdapter.
     */
    public void setRowCursorFeature(boolean flag) {
    } // END setRowCursorFeature

    /**
     * Renders the component. render() makes sure that renderComponent runs on the EventDispatchThread.
     */
    public void run() {
        Function function = unit.entry(entryOf.Public, "run()");

        render(); // uses invokeLater when not on the EDT

        function.exit();
    }

    /**
     * Creates the dispatcher on first use, so listeners can be added before any input arrives.
     */
    public void addAdapterInputListener(AdapterInputListener l) {
        Function function = unit.entry(entryOf.Public, "addAdapterInputListener(AdapterInputListener)");

        if (adapterInputDispatcher == null) {
            adapterInputDispatcher = new AdapterInputDispatcher();
        }

        adapterInputDispatcher.addListener(l);

        function.exit();
    }

    public void removeAdapterInputListener(AdapterInputListener l) {
        Function function = unit.entry(entryOf.Public, "removeAdapterInputListener(AdapterInputListener)");

        // Removing a listener before any was added does nothing.
        if (adapterInputDispatcher != null) {
            adapterInputDispatcher.removeListener(l);
        }

        function.exit();
    }

    /**
     * Tells whether this adapter supports css stylesheets.
     */
    public boolean cssSupported() {
        return false;
    }

    /**
     * This be overriden/extended to do adapter specific stuff
     */
    public void activate() {
        Function function = unit.entry(entryOf.Public, "activate()");

        super.activate();

        function.exit();
    }

    /**
     * This be overriden/extended to do adapter specific stuff
     */
    public void deactivate() {
        Function function = unit.entry(entryOf.Public, "deactivate()");

        super.deactivate();

        function.exit();
    }

    /**
     * Default allows deactivation at once; overriders return false to hold it back.
     */
    public boolean readyToDeactivate() {
        Function function = unit.entry(entryOf.Public, "readyToDeactivate()");
        return function.exitFunction(true);
    }

    /**
     * Tree expansion hooks; the base versions do nothing and the getters return null, so callers
     * must accept null arrays.
     */
    public void expandObject(PBased node) {
    }

    public void expandToObject(PBased node) {
    }

    public void expandAll() {
    }

    /**
     * Returns null rather than an empty Array when the adapter keeps no expansion state.
     */
    public com.objectspace.jgl.Array getExpandedObjects() {
        return null;
    }

    public void expandObjects(com.objectspace.jgl.Array nodes) {
    }

    public com.objectspace.jgl.Array getCollapsedObjects() {
        return null;
    }

    public void collapseObjects(com.objectspace.jgl.Array nodes) {
    }

    public void collapseAll() {
    }

    /**
     * Called when an adapter is dropped onto a workspace. Returns false if an attribute selection was offered and
     * nothing was selected.
     */
    public boolean justDroppedOnWorkspace(Adapter adapter) {
        Function function = unit.entry(entryOf.Public, "justDroppedOnWorkspace()");
        // Result stays true unless the attribute selection dialog runs and the user leaves it with
        // nothing selected. The dialog runs only when the state's "-4063" flag is true, the
        // request carries a workspace id longer than one character, the state holds a "-4050"
        // model state and the model is a table with columns. The chosen names are then stored
        // under "-4057".
        boolean result = true;

        // firstDrop only queues its prompt with invokeLater, so that prompt appears after this
        // method and any dialog below have finished.
        if (getAttributesOnFirstDrop()) {
            firstDrop(adapter);
        }

        PBased forState = getState();
        PBasedModel forModel = getModel();
        if (forState != null) {
            // A null or false "-4063" flag skips all attribute selection and keeps the result
            // true.
            Boolean isDroppable = (Boolean) forState.getProperty("-4063");
            if (isDroppable != null && isDroppable.booleanValue()) {
                // the attribute selection is only offered for workspaces with a workspace id
                PBasedRequest request = getContext().getModelRequest();
                // The id must be a String; one character or fewer counts as no workspace id, so ""
                // or "A" skips the dialog.
                if (request != null && request.getProperty("-2003") != null
                        && ((String) request.getProperty("-2003")).length() > 1) {

                    // The state's "-4050" entry is the MutablePBased that receives the selected
                    // attribute names under "-4057".
                    MutablePBased modelState = (MutablePBased) forState.getProperty("-4050");
                    if (modelState != null) {
                        // Supported types given to the dialog come from the "-17500" property of
                        // the model state and may be null.
                        String[] supportedTypes = (String[]) modelState.getProperty("-17500");

                        // Only table models get the dialog; any other model leaves the result
                        // true.
                        if (forModel instanceof PBasedTable) {
                            PBasedTable table = (PBasedTable) forModel;

                            int numColumns = table.getColumnCount();

                            if (numColumns > 0) {
                                // The first column supplies the dialog title through "-16004" and,
                                // when its "-16000" name is non-empty, the single group entry.
                                Attribute firstColumn = (Attribute) table.getColumn(0);
                                String firstColumnName = (String) firstColumn.getProperty("-16000");
                                String columnLabel = (String) firstColumn.getProperty("-16004");
                                Array groups = new Array();
                                if (firstColumnName != null && firstColumnName.length() > 0) {
                                    String bundleName = (String) firstColumn.getProperty("-16030", "");
                                    String tableTag = (String) firstColumn.getProperty("-16002", "");
                                    StringBuffer bundleKey = new StringBuffer();
                                    // Bundle key shape: "doc", the lower-cased "-16030" bundle
                                    // name, ":", "TABLE.", the "-16002" tag, ".OBJECT"; bundle
                                    // "ABC" and tag "T1" give "docabc:TABLE.T1.OBJECT".
                                    bundleKey.append("doc").append(bundleName.toLowerCase()).append(":")
                                            .append("TABLE.").append(tableTag).append(".OBJECT");
                                    String objectName = BundleManager.getString(bundleKey.toString());
                                    // Falls back to the column name when the lookup gives null, an
                                    // empty string, or the key text itself.
                                    if (objectName == null || objectName.length() <= 0 || objectName.equals(bundleKey.toString())) {
                                        objectName = firstColumnName;
                                    }
                                    // The group is a pair of column name and display name, offered
                                    // as the only group entry.
                                    Pair pair = new Pair(firstColumnName, objectName);
                                    groups.add(pair);
                                }

                                // all table columns are offered for selection
                                Array list = new Array();

                                // Every column is offered; isValidAttribute, installed as the
                                // validator below, accepts only attributes equal to one of these
                                // columns.
                                Enumeration enumeration = table.columnElements();
                                while (enumeration.hasMoreElements()) {
                                    list.add(enumeration.nextElement());
                                }

                                boolean modal = true;

                                // The dropped adapter's component decides the owner frame when
                                // given, otherwise this adapter's component does.
                                Frame frame = null;
                                if (adapter != null) {
                                    frame = WindowAdapter.getFrame((Container) adapter.getComponent());
                                } else {
                                    frame = WindowAdapter.getFrame((Container) getComponent());
                                }

                                AttributeSelectionDialog dialog = new AttributeSelectionDialog(frame, columnLabel,
                                        null, modal);
                                dialog.setAttributeValidator(this);
                                dialog.setIncludeInformational(true);
                                dialog.setSupportedTypesList(supportedTypes);
                                dialog.setItemList(list);
                                dialog.setGroupList(groups, true);

                                // The dialog is modal, so run blocks until it closes and the
                                // selection can be read right after.
                                dialog.setModal(true);
                                dialog.run();

                                // store the names of the selected attributes in column order
                                Vector theSelected = dialog.getSelectedAttributes();
                                // A null selection stores nothing and, through the check below,
                                // makes the result false.
                                if (theSelected != null) {
                                    int selectedCount = theSelected.size();

                                    if (selectedCount > 0) {
                                        String[] attributeList = new String[selectedCount];
                                        int attrNumber = 0;
                                        // The outer loop walks columns and the inner loop the
                                        // selection, so names come out in table column order:
                                        // columns A, B, C with selection [C, A] store [name of A,
                                        // name of C]. Matching is by identity, and selected
                                        // objects that are not columns leave trailing null slots.
                                        for (int colIndex = 0; colIndex < numColumns; colIndex++) {
                                            Attribute colAttr = (Attribute) table.getColumn(colIndex);
                                            for (int selectedIndex = 0; selectedIndex < selectedCount;
                                                    selectedIndex++) {
                                                if (colAttr == theSelected.elementAt(selectedIndex)) {
                                                    attributeList[attrNumber++] = (String) colAttr
                                                            .getProperty("-1020");
                                                }
                                            }
                                        }
                                        // added to properties instance
                                        modelState.putProperty("-4057", attributeList);
                                    }
                                }
                                // The dialog is queried again; a null or empty selection makes the
                                // drop report false.
                                if (dialog.getSelectedAttributes() == null
                                        || dialog.getSelectedAttributes().isEmpty()) {
                                    result = false;
                                }

                                // Dialog resources and the temporary lists are released only after
                                // the selection has been read and stored.
                                dialog.cleanup();
                                groups.clear();
                                list.clear();
                            }
                        }
                    }
                }
            }
        }
        return function.exitFunction(result);
    }

    /**
     * Shows the first-drop attribute prompt on the event dispatch thread, unless a user has
     * already chosen never to be asked; the adapter argument is not used and the prompt is for
     * this adapter.
     */
    public void firstDrop(Adapter adapter) {
        Function function = unit.entry(entryOf.Public, "firstDrop(Adapter)");

        // The flag is static, so one never-again choice silences the prompt for every adapter for
        // the rest of the session.
        if (neverBotherAgain) {
            function.exit();
            return;
        }

        // invokeLater places the prompt after the events already queued, so it appears once the
        // current drop handling is done.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                requestAttributes(PresentationAdapter.this);
            }
        });
        function.exit();
    }

    /**
     * Set only by requestAttributes when its checkbox is ticked; nothing in this class sets it
     * back to false.
     */
    private static boolean neverBotherAgain = false;
    /**
     * Prompt texts are read from the resource bundle when each instance is created.
     */
    private String neverAgain1 = PresentationAdapter.bundle.getString("KFWz002101");
    private String neverAgain2 = PresentationAdapter.bundle.getString("KFWz002102");
    private String selectOption = PresentationAdapter.bundle.getString("KFWz002103");

    /**
     * Asks whether to pick attributes for the newly dropped adapter and, on Yes, fires action 200,
     * the same id buildAppendedMenu uses for its PROPERTIES item, through the workspace's
     * actionPerformed with the adapter as object source. Adapters whose request already has a
     * workspace id longer than one character are never asked.
     */
    private void requestAttributes(final PresentationAdapter adapter) {
        Function function = unit.entry(entryOf.Public, "requestAttributes(PresentationAdapter)");
        PBasedRequest request = adapter.getContext().getModelRequest();
        if (request != null) {
            try {
                Object workspaceId = request.getProperty("-2003");
                // A non-String or short id falls through to the prompt; "" or a single character
                // counts as no id.
                if (workspaceId != null && (workspaceId instanceof String)) {
                    if (((String) workspaceId).length() > 1) {
                        function.exit();
                        return;
                    }
                }

                JCheckBox askAgainCheckBox = new JCheckBox(neverAgain1);
                Object[] params = new Object[] { neverAgain2, askAgainCheckBox };
                // A null parent lets JOptionPane choose its default frame, so the prompt is not
                // tied to the adapter's window.
                int n = JOptionPane.showConfirmDialog((JFrame) null, params, selectOption, JOptionPane.YES_NO_OPTION);
                // The never-again choice is stored before the answer is checked, so ticking it and
                // pressing No still stops later prompts.
                if (askAgainCheckBox.isSelected()) // remembered regardless of the answer
                {
                    neverBotherAgain = true;
                }

                if (n == JOptionPane.YES_OPTION) {
                    ResourceGroup actionGroup = new ResourceGroup();
                    // The ActionAdapter exists only to act as event source; the fresh
                    // ResourceGroup gives it no label or icon.
                    ActionAdapter actionTool = new ActionAdapter((ActionAdapterListener) adapter, 200, actionGroup);

                    ActionAdapterEvent forActionPerformed = new ActionAdapterEvent(actionTool, 200);
                    forActionPerformed.setObjSource(adapter);
                    // Uses this adapter's workspace; when called from firstDrop the parameter and
                    // this are the same adapter.
                    getWorkspace().actionPerformed(forActionPerformed);
                }
            } catch (Exception e) {
                // Any failure while prompting or firing the action is only traced, so a drop never
                // fails because of this prompt.
                if (function.isTracing(classOf.Error)) {
                    function.print("Exception caught trying to get initial attributes: " + e);
                }
            }
        }
        function.exit();
    }

    /**
     * For the autoattribute list drop. This is in the base class to allow subclasses to restrict which attributes can
     * be dropped on them.
     */
    public boolean isValidAttribute(Attribute iAttribute) {
        // Validator used by the attribute selection dialog: an attribute is accepted only when it
        // equals, by equals(), a column of the table model; non-table models and tables without
        // columns accept nothing.
        Function function = unit.entry(entryOf.Public, "isValidAttribute(Attribute)");
        boolean oneWasEqual = false;
        PBasedModel forModel = getModel();
        if (forModel != null && forModel instanceof PBasedTable) {
            PBasedTable table = (PBasedTable) forModel;

            // linear search for a column equal to the Attribute
            int numColumns = table.getColumnCount();
            if (numColumns > 0) {
                for (int i = 0; i < numColumns; i++) {
                    Attribute attribute = (Attribute) table.getColumn(i);
                    if (attribute.equals(iAttribute)) {
                        oneWasEqual = true;
                        break;
                    }
                }
            }
        }
        return function.exitFunction(oneWasEqual);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Input Dispatcher Methods
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Method called by low-level event listeners to dispatch input events to listeners
     */
    protected void leftMouseClick(AdapterInputEvent event) {
        // After the listeners, tryLinkFromLinkAnchor gets the raw MouseEvent; an exception from a
        // listener, or an event that is not a MouseEvent, skips the link attempt, and the
        // exception is dropped.
        Function function = unit.entry(entryOf.Public, "leftMouseClick(AdapterInputEvent)");

        try {
            // Listener exceptions are swallowed here and in the other dispatch methods, so one
            // failing listener never stops the AWT event from being handled.
            if (adapterInputDispatcher != null) {
                adapterInputDispatcher.leftMouseClick(event);
            }

            tryLinkFromLinkAnchor((MouseEvent) event.getEvent());

        } catch (Exception e) {
        }

        function.exit();
    }

    /**
     * Dispatched only for click count 2 by AdapterMouseListener.mouseClicked; higher counts reach
     * no click method.
     */
    protected void leftMouseDoubleClick(AdapterInputEvent event) {
        Function function = unit.entry(entryOf.Public, "leftMouseDoubleClick(AdapterInputEvent)");

        try {
            if (adapterInputDispatcher != null) {
                adapterInputDispatcher.leftMouseDoubleClick(event);
            }
        } catch (Exception e) {
        }

        function.exit();
    }

    /**
     * Called from mousePressed for the left button only, after the component under the mouse has
     * asked for focus.
     */
    protected void leftMousePressed(AdapterInputEvent event) {
        Function function = unit.entry(entryOf.Public, "leftMousePressed(AdapterInputEvent)");

        try {
            if (adapterInputDispatcher != null) {
                if (function.isTracing(classOf.Detail)) {
                    function.print("PresentationAdapter " + adapterID + " dispatching LeftMousePressed event");
                }

                adapterInputDispatcher.leftMousePressed(event);
            }
        } catch (Exception e) {
        }
        function.exit();
    }

    /**
     * Called from mouseReleased only when the event's component is visible and showing and no
     * workspace switch is blocking clicks.
     */
    protected void leftMouseReleased(AdapterInputEvent event) {
        Function function = unit.entry(entryOf.Public, "leftMouseReleased(AdapterInputEvent)");

        try {
            if (adapterInputDispatcher != null) {
                adapterInputDispatcher.leftMouseReleased(event);
            }
        } catch (Exception e) {
        }
        function.exit();
    }

    /**
     * Method called by low-level event listeners to dispatch input events to listeners
     */
    protected void rightMouseClick(AdapterInputEvent event) {
        // Dispatched only for right-button clicks with click count 1.
        Function function = unit.entry(entryOf.Public, "rightMouseClick(AdapterInputEvent)");

        try {
            if (adapterInputDispatcher != null) {
                adapterInputDispatcher.rightMouseClick(event);
            }
        } catch (Exception e) {
        }

        function.exit();
    }

    /**
     * Dispatched only for right-button clicks with click count 2.
     */
    protected void rightMouseDoubleClick(AdapterInputEvent event) {
        Function function = unit.entry(entryOf.Public, "rightMouseDoubleClick(AdapterInputEvent)");

        try {
            if (adapterInputDispatcher != null) {
                adapterInputDispatcher.rightMouseDoubleClick(event);
            }
        } catch (Exception e) {
        }

        function.exit();
    }

    /**
     * Called from mousePressed for the right button before the workspace selection is cleared and
     * the popup trigger is checked.
     */
    protected void rightMousePressed(AdapterInputEvent event) {
        Function function = unit.entry(entryOf.Public, "rightMousePressed(AdapterInputEvent)");

        try {
            if (adapterInputDispatcher != null) {
                if (function.isTracing(classOf.Detail)) {
                    function.print("PresentationAdapter " + adapterID + " dispatching RightMousePressed event");
                }

                adapterInputDispatcher.rightMousePressed(event);
            }
        } catch (Exception e) {
        }
        function.exit();
    }

    /**
     * Called from mouseReleased for the right button before the popup trigger check.
     */
    protected void rightMouseReleased(AdapterInputEvent event) {
        Function function = unit.entry(entryOf.Public, "rightMouseReleased(AdapterInputEvent)");

        try {
            if (adapterInputDispatcher != null) {
                adapterInputDispatcher.rightMouseReleased(event);
            }
        } catch (Exception e) {
        }

        function.exit();
    }

    /**
     * Releases seen while a workspace switch is in progress; reset by any release that arrives
     * when no switch is running.
     */
    private int rogueMouseClickCount = 0;
    /**
     * With a limit of 3, the first three releases during a switch are ignored and the fourth
     * breaks through.
     */
    private int maxRogueMouseClickCount = 3;

    /**
     * Counts one release and reports whether the limit is passed: counts 1, 2 and 3 return false,
     * count 4 returns true. mouseReleased then clears the switch-in-progress flag and handles that
     * click.
     */
    protected boolean incrementAndTestRogueMouseClickCount() {
        Function function = unit.entry(entryOf.Public, "incrementAndTestRogueMouseClickCount()");

        boolean exceededMaxClicks = false;
        ++rogueMouseClickCount;
        if (rogueMouseClickCount > maxRogueMouseClickCount) {
            exceededMaxClicks = true;
        }

        if (function.isTracing(classOf.Detail)) {
            function.print(getClass().getName() + " " + adapterID + " RogueMouseClickCount: " + rogueMouseClickCount
                    + " Maximum: " + maxRogueMouseClickCount);
        }

        return function.exitFunction(exceededMaxClicks);
    }

    /**
     * Called on every release outside a workspace switch, so each switch starts counting from
     * zero.
     */
    protected void resetRogueMouseClickCount() {
        Function function = unit.entry(entryOf.Public, "resetRogueMouseClickCount()");

        rogueMouseClickCount = 0;

        function.exit();
    }

    /**
     * Dispatched from AdapterKeyListener when Enter is pressed; listener exceptions are dropped.
     */
    protected void enterKeyPress(AdapterInputEvent event) {
        Function function = unit.entry(entryOf.Public, "enterKeyPress(AdapterInputEvent)");

        try {
            if (adapterInputDispatcher != null) {
                adapterInputDispatcher.enterKeyPress(event);
            }
        } catch (Exception e) {
        }

        function.exit();
    }

    /**
     * Dispatched from AdapterKeyListener when Escape is pressed; listener exceptions are dropped.
     */
    protected void escapeKeyPress(AdapterInputEvent event) {
        Function function = unit.entry(entryOf.Public, "escapeKeyPress(AdapterInputEvent)");

        try {
            if (adapterInputDispatcher != null) {
                adapterInputDispatcher.escapeKeyPress(event);
            }
        } catch (Exception e) {
        }

        function.exit();
    }

    /**
     * Ctrl+F handler; with the base isFindableInContext returning false, only subclasses that
     * report themselves findable ever open the dialog.
     */
    protected void ctrlFKeyPress() {
        Function function = unit.entry(entryOf.Public, "ctrlFKeyPress()");

        // open find unless suppressed by the "-4064" property and only if findable in context
        if (!((Boolean) getProperty("-4064", Boolean.FALSE)).booleanValue() && isFindableInContext()) {
            openFindDialog();
        }

        function.exit();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // POPUP REQUEST SERVICING METHODS
    // ----------------------------------------------------------------------------------------------------------------

    private static MenuDefinition popupDef = null;
    /**
     * Popup state is static: one definition, dispatcher and menu serve all adapters,
     * popupRequested clears and refills them, and cleanup on any adapter drops them for everyone.
     */
    private static ActionDispatcher popupDispatcher = null;
    private static JPopupMenu popup = null;
    /**
     * Static AWT print job slot; printing here goes through the ILOG printing controller instead.
     */
    private static PrintJob printer = null;
    /**
     * Set through setCursoredObject; the default getObjectUnderMouse returns it whatever the mouse
     * coordinates are.
     */
    protected transient Object cursoredObject; // instance variable and not static

    /**
     * True while a popup menu is on screen, set and cleared by the listener added in
     * makePopupMenu; checkPopupTrigger uses it to avoid opening a second popup.
     */
    private static boolean popupRequestIsActive = false;

    /**
     * Loaded once at class initialization; a missing bundle makes loading this class fail.
     */
    private static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

    /**
     * Called by low-level MouseEvent listeners when a popup mouse action is detected. <P>
     * 
     * The following convention is followed: <UL>
     * <LI>
     * buildPreMenu(def,dispatcher,context) is used to add any object-specific top-level menu items that should be added
     * BEFORE that provided by the object's adapter.
     * <LI>
     * after the object-specific menu items implemented by its components have been added to the object's menu, then
     * buildAppendedMenu(def,dispatcher,context) is called. This will append appropriate menu items to the object's
     * menu.</UL>
     */
    public void popupRequested(AdapterInputEvent event) {
        // Builds and shows the context popup for a popup-trigger event. Listeners are told first,
        // then the shared definition and dispatcher are cleared and refilled by buildPopup, and
        // the menu is shown at a location adjusted to fit the component. An empty definition or
        // disabled popups show a single "no actions" item instead.
        Function function = unit.entry(entryOf.Public, "popupRequested(AdapterInputEvent)");

        // A disabled popup still gives visible feedback through the placeholder menu and clears
        // the active flag first.
        if (!isPopupEnabled()) {
            popupRequestIsActive = false;
            showEmptyPopup(event);
            function.exit();
            return;
        }

        // notify the input listeners first
        try {
            // Input listeners see the request before the menu is built, and their exceptions do
            // not stop the popup.
            if (adapterInputDispatcher != null) {
                adapterInputDispatcher.popupRequested(event);
            }
        } catch (Exception e) {
        }

        // The shared definition is reused and emptied, so items from the previous adapter's popup
        // cannot carry over.
        if (popupDef == null) {
            popupDef = new MenuDefinition();
        } else {
            popupDef.clear();
        }

        if (popupDispatcher == null) {
            popupDispatcher = new ActionDispatcher();
        } else {
            popupDispatcher.clear();
        }
        // This adapter becomes a listener on the shared dispatcher, which is how menu choices
        // reach actionPerformed.
        popupDispatcher.addListener(this);

        // An exception while building is swallowed, and whatever items were added before it are
        // still shown.
        try {
            // build popup dynamically
            buildPopup(popupDef, popupDispatcher, event);
        } catch (Exception e) {
        }

        // Only a non-empty definition becomes a real menu; an empty one falls to the placeholder.
        if (popupDef.size() > 0) {
            // make popup if there are menu items
            popup = makePopupMenu();

            // build popup menu
            MenuBarAdapter.updateSubMenu(popup, popupDef, popupDispatcher);

            // Events without a MouseEvent or with negative coordinates build the menu but never
            // show it.
            MouseEvent e = (MouseEvent) event.getEvent();
            if (e != null) {
                int x = e.getX();
                int y = e.getY();

                if ((x >= 0) && (y >= 0)) {
                    Point pnt = new Point(x, y);
                    Component co = e.getComponent();
                    if (co != null) {
                        // The preferred size is passed along so the point can be moved to keep the
                        // menu inside the component's area before show.
                        pnt = FW_Utility.getSuitableLocation(pnt, popup.getPreferredSize(), co);
                        popup.show(co, pnt.x, pnt.y);
                    }
                }
            }
        } else {
            showEmptyPopup(event);
        }

        function.exit();
    }

    /**
     * Builds a fresh menu holding one "no context actions" item and shows it at the mouse point
     * under the same rules as popupRequested.
     */
    private void showEmptyPopup(AdapterInputEvent event) {
        popup = makePopupMenu();

        JMenuItem mi = new JMenuItem(msgBundle.getString("NO_CONTEXT_ACTIONS_TEXT"));
        popup.add(mi);

        MouseEvent e = (MouseEvent) event.getEvent();
        if (e != null) {
            int x = e.getX();
            int y = e.getY();

            if ((x >= 0) && (y >= 0)) {
                Point pnt = new Point(x, y);
                Component co = e.getComponent();
                if (co != null) {
                    pnt = FW_Utility.getSuitableLocation(pnt, popup.getPreferredSize(), co);
                    popup.show(co, pnt.x, pnt.y);
                }
            }
        }
    }

    /**
     * For fewer than two selected objects this builds the normal pre-menu; with two or more it
     * adds nothing and only returns the object under the mouse. selectedObjs must not be null.
     */
    private Object buildPreMenu(MenuDefinition def, ActionDispatcher dispatcher, AdapterInputEvent context,
            Typed[] selectedObjs) {
        Function function = unit.entry(entryOf.Public,
                "buildPreMenu(MenuDefinition,ActionDispatcher,AdapterInputEvent,Typed[])");

        Object objectUnderMouse = null;
        if (selectedObjs.length < 2) {
            objectUnderMouse = buildPreMenu(def, dispatcher, context);
        } else {
            // With multiple selection the event must carry a MouseEvent, whose coordinates locate
            // the object under the mouse.
            objectUnderMouse = getObjectUnderMouse(((MouseEvent) context.getEvent()).getX(), ((MouseEvent) context
                    .getEvent()).getY());

        }
        return function.exitFunction(objectUnderMouse);
    }

    /**
     * Finds the object under the mouse and, when this adapter is a navigator and that object is
     * the current selection, adds a "KFW014" submenu with one entry per workspace group element
     * the workspace allows. Returns the object under the mouse so buildPopup can add that object's
     * type actions.
     */
    private Object buildPreMenu(MenuDefinition def, ActionDispatcher dispatcher, AdapterInputEvent context) {
        Function function = unit.entry(entryOf.Public,
                "buildPreMenu(MenuDefinition,ActionDispatcher,AdapterInputEvent)");

        Object objectUnderMouse = null;
        boolean bOnSelectedObject = false;

        objectUnderMouse = getObjectUnderMouse(((MouseEvent) context.getEvent()).getX(), ((MouseEvent) context
                .getEvent()).getY());
        // Non-navigator adapters never get the workspace submenu; for navigators only a
        // right-click on the selected node adds it.
        if ((isNavigator() == true) && objectUnderMouse != null) {
            bOnSelectedObject = objectUnderMouse.equals(getSelectedObject());
        }

        if (bOnSelectedObject) {
            MenuDefinition defM = def.addMenu("KFW014");
            def.addSeparator();
            Workspace forWS = getWorkspace();
            // Entries come from the workspace's group elements in sequence order.
            PBasedSequence modelNodes = forWS.getWorkspaceGroupElements();
            // defaultMI counts every element, allowed or not, so an entry's action id -2000 -
            // index stays tied to its position: the third element always gets -2003.
            int defaultMI = 1;
            Enumeration elements = modelNodes.elements();
            int numItems = 1;
            PBased node = null;

            // The screen height and one menu row height bound how many entries fit in one menu
            // level.
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            JLabel lbl = new JLabel("A");
            Font font = lbl.getFont();
            if (font == null)
                font = new Font("SansSerif", Font.PLAIN, 20);
            // Row height is the label font height plus 5, or 24 when no metrics exist: a
            // 1080-pixel screen with 15-pixel text gives 1080 / 20 - 1 = 53 entries per level.
            int heightOfMenu = 24;
            FontMetrics fm = lbl.getFontMetrics(font);
            if (null != fm) {
                heightOfMenu = fm.getHeight() + 5;
            }
            int maxNoMenuItems = (dim.height) / heightOfMenu;
            maxNoMenuItems -= 1;
            while (elements.hasMoreElements()) {
                node = (PBased) elements.nextElement();
                if (forWS.isWorkspaceAllowedMenuItem(node)) {
                    ActionAdapter curAdptr = forWS.buildSubmenuAction(node, defaultMI);
                    // Skipped elements also advance numItems, so a level can hold fewer allowed
                    // entries than the computed maximum.
                    if (numItems > maxNoMenuItems) {
                        // the menu would not fit on the screen, continue in a MORE submenu
                        defM = defM.addMenu("MORE");

                        // Each overflow opens a "MORE" submenu inside the previous one and
                        // restarts the count, so long lists nest level by level.
                        numItems = 1;
                    }
                    // The menu item is added even when buildSubmenuAction gives null; only the
                    // dispatcher entry is skipped.
                    defM.addSelectableAction(-2000 - defaultMI);
                    if (curAdptr != null) {
                        dispatcher.addAction(curAdptr);
                    }
                }
                defaultMI += 1;
                numItems += 1;
            }
        }

        return function.exitFunction(objectUnderMouse);
    }

    /**
     * Appended items are added only for exactly one selected object; a null or multiple selection
     * gets none.
     */
    private void buildAppendedMenu(MenuDefinition def, ActionDispatcher dispatcher, AdapterInputEvent context,
            Typed[] selectedObjs) {
        Function function = unit.entry(entryOf.Public,
                "buildAppendedMenu(MenuDefinition,ActionDispatcher,AdapterInputEvent,Typed[])");

        if (selectedObjs != null && selectedObjs.length == 1) {
            buildAppendedMenu(def, dispatcher, context);
        }

        function.exit();
    }

    /**
     * Appends view items: split vertical, split horizontal and, if allowed, remove, then print
     * preview, print and optional find, then properties. Each item id is added to the definition
     * and an ActionAdapter with the same id to the dispatcher, so choices return through
     * actionPerformed.
     */
    private void buildAppendedMenu(MenuDefinition def, ActionDispatcher dispatcher, AdapterInputEvent context) {
        Function function = unit.entry(entryOf.Public,
                "buildAppendedMenu(MenuDefinition,ActionDispatcher,AdapterInputEvent)");

        // A "-4065" property on the parent adapter suppresses the split items; the parent must not
        // be null here.
        boolean bInStPane = (null != getParent().getProperty("-4065")) ? true : false;
        boolean bOnDataNode = false;

        Object objectUnderMouse = getObjectUnderMouse(((MouseEvent) context.getEvent()).getX(), ((MouseEvent) context
                .getEvent()).getY());
        // Only real model nodes count as data nodes: tree "more", error and dummy nodes and event
        // graph nodes are excluded.
        if ((objectUnderMouse != null) && (objectUnderMouse instanceof PBased)
                && !TreeAdapter.isMoreNode(objectUnderMouse)
                && !TreeAdapter.isErrorNode(objectUnderMouse)
                && !TreeAdapter.isDummyNode(objectUnderMouse)
                && !SGraphContext.isEventNode((PBased) objectUnderMouse)) {
            bOnDataNode = true;
        }
        // Split items need author mode, a splittable adapter and a parent without "-4065".
        if ((!bInStPane) && isSplittable() && CNPGlobalAppContext.isAuthorModeEnabled()) {
            ActionAdapter a1 = null;
            def.addAction(Action.SPLIT_VIEW_VERTICAL);
            ResourceGroup rg = new ResourceGroup("SPLIT_VERTICAL");
            rg.setIcon(rg.getIcon("_L"));

            a1 = new ActionAdapter(dispatcher, Action.SPLIT_VIEW_VERTICAL, rg);
            dispatcher.addAction(a1);

            def.addAction(Action.SPLIT_VIEW_HORIZONTAL);
            ResourceGroup rgHorizontal = new ResourceGroup("SPLIT_HORIZONTAL");
            rgHorizontal.setIcon(rgHorizontal.getIcon("_L"));

            a1 = new ActionAdapter(dispatcher, Action.SPLIT_VIEW_HORIZONTAL, rgHorizontal);
            dispatcher.addAction(a1);

            // Remove needs this adapter's permission and, for a navigator, the parent's permission
            // as well; the parent is then cast to PresentationAdapter.
            if ((shouldActionBeEnabled(Action.VIEW_REMOVE))
                    && (isNavigator() == false || ((PresentationAdapter) getParent())
                            .shouldActionBeEnabled(Action.VIEW_REMOVE))) {
                def.addAction(Action.VIEW_REMOVE);
                ResourceGroup rgRemove = new ResourceGroup("SPLIT_REMOVE");
                rgRemove.setIcon(rgRemove.getIcon("_L"));

                a1 = new ActionAdapter(dispatcher, Action.VIEW_REMOVE, rgRemove);
                dispatcher.addAction(a1);
            }

            def.addSeparator();
        }

        // The base class is always printable, so print preview and print are offered unless a
        // subclass says otherwise.
        if (isPrintable()) {
            ActionAdapter a1 = null;
            def.addAction(Action.PRINT_PREVIEW);
            ResourceGroup previewRG = new ResourceGroup("PRINT_PREVIEW");
            previewRG = new ResourceGroup("PRINT_PREVIEW");
            previewRG.setIcon(previewRG.getIcon("_L"));

            a1 = new ActionAdapter(dispatcher, Action.PRINT_PREVIEW, previewRG);
            dispatcher.addAction(a1);

            def.addAction(Action.PRINT);
            ResourceGroup printRG = new ResourceGroup("PRINT");
            printRG = new ResourceGroup("PRINT");
            printRG.setIcon(printRG.getIcon("_L"));

            a1 = new ActionAdapter(dispatcher, Action.PRINT, printRG);
            dispatcher.addAction(a1);

            // Find is offered only inside the print group, so an adapter that is findable but not
            // printable gets no find item.
            if (isFindableInContext()) {
                def.addAction(Action.FIND);
                ResourceGroup findRG = new ResourceGroup("FIND");
                findRG.setIcon(findRG.getIcon("_L"));

                a1 = new ActionAdapter(dispatcher, Action.FIND, findRG);
                dispatcher.addAction(a1);
            }

            def.addSeparator();
        }

        // Properties (action 200) need author mode and properties; a navigator offers them only
        // when the click is on a data node.
        if ((CNPGlobalAppContext.isAuthorModeEnabled()) && (hasProperties())) {
            if (isNavigator() == false || bOnDataNode) {
                def.addAction(200);

                // The action carries this adapter and the triggering event so the properties
                // handler knows what and where.
                ActionAdapter adaptProps = new ActionAdapter(dispatcher, 200, new ResourceGroup("PROPERTIES"));

                adaptProps.setObject(this);
                adaptProps.setInputEvent(context);

                dispatcher.addAction(adaptProps);
            }
        }

        function.exit();
    }

    /**
     * Builds the popup in a fixed order: pre-menu items, the type actions of the object under the
     * mouse when it is Typed, a links submenu with a separator when any link is enabled, then the
     * appended view items.
     */
    protected void buildPopup(MenuDefinition def, ActionDispatcher dispatcher, AdapterInputEvent context) {
        Function function = unit.entry(entryOf.Public,
                "buildPopup(MenuDefinition,ActionDispatcher,AdapterInputEvent)");

        Object prefix = buildPreMenu(def, dispatcher, context);

        // Objects under the mouse that are not Typed, including null, get no object-type actions.
        if (prefix instanceof Typed) {
            candle.fw.pres.ObjectTypeMgr.addObjectActions(getActionContext(), def, dispatcher, (Typed) prefix, true);
        }
        // the links enabled here are offered in a submenu
        if (getLinkCount() > 0) {
            // getLinkCount only decides whether the submenu exists; buildLinksMenu then adds one
            // entry per enabled link.
            buildLinksMenu(def.addMenu("KFWc0078a1"), dispatcher);
            def.addSeparator();
        }
        buildAppendedMenu(def, dispatcher, context);

        function.exit();
    }

    /**
     * Multi-selection variant: the pre-menu, then actions for the whole selection, then view items
     * only when exactly one object is selected.
     */
    protected void buildPopup(MenuDefinition def, ActionDispatcher dispatcher, AdapterInputEvent context,
            Typed[] selectedObjs) {
        Function function = unit.entry(entryOf.Public,
                "buildPopup(MenuDefinition,ActionDispatcher,AdapterInputEvent,Typed[])");

        buildPreMenu(def, dispatcher, context, selectedObjs);
        candle.fw.pres.ObjectTypeMgr.addObjectActions(getActionContext(), def, dispatcher, selectedObjs, true);
        buildAppendedMenu(def, dispatcher, context, selectedObjs);
        function.exit();
    }

    /**
     * Counts the workspace links that are enabled in the workspace model context. Each link's
     * context is pushed before the check and popped after, so the evaluation stack is left as it
     * was. Without a workspace or links the count is 0.
     */
    public int getLinkCount() {
        Function function = unit.entry(entryOf.Public, "getLinkCount()");

        int enabledCount = 0;

        if (workspace != null) {
            // count the links that are enabled in the current context
            PBasedList pList = null;
            pList = workspace.getLinks();
            if (pList != null && !pList.isEmpty()) {
                Enumeration linkEnm = pList.elements();
                while (linkEnm.hasMoreElements()) {
                    PBased pbased = (PBased) linkEnm.nextElement();
                    // Each link list entry keeps its Link object under "-2081".
                    Link linkElement = (Link) pbased.getProperty("-2081");
                    // The context is read again for each link, inside the loop.
                    PropertyContextPool currContext = workspace.getModelContext();

                    // resolve expressions in the possible base evaluator
                    linkElement.pushLinkContext(currContext, true);

                    // determine if the link is enabled
                    if (linkElement.isEnabled(currContext)) {
                        enabledCount++;
                    }

                    linkElement.popLinkContext(currContext);
                }
            }
        }
        return function.exitFunction(enabledCount);
    }

    /**
     * Adds one "LINKTO" item per enabled link, labelled by the link's "-2078" text after
     * named-attribute resolution. Ids start at 1203 and rise only for enabled links, so two
     * enabled links among five give 1203 and 1204. Nothing is added without a workspace, links or
     * model context.
     */
    public void buildLinksMenu(MenuDefinition def, ActionDispatcher dispatcher) {
        Function function = unit.entry(entryOf.Public, "buildLinksMenu(MenuDefinition,ActionDispatcher)");

        PBased pbased = null;

        if (workspace != null) {
            PBasedList pList = null;
            pList = workspace.getLinks();
            if (pList != null && !pList.isEmpty()) {

                PropertyContextPool currContext = workspace.getModelContext();

                if (currContext != null) {
                    // 203 + 1000 puts link ids above 1000 and below 2000, the range
                    // actionPerformed sends to doLink.
                    int linkIndex = 1000;

                    Link linkElement = null;

                    Enumeration linkEnm = pList.elements();
                    while (linkEnm.hasMoreElements()) {
                        pbased = (PBased) linkEnm.nextElement();
                        linkElement = (Link) pbased.getProperty("-2081");

                        // resolve expressions in the possible base evaluator
                        linkElement.pushLinkContext(currContext, true);

                        // only enabled links get a menu item
                        if (linkElement.isEnabled(currContext)) {
                            ResourceGroup rg = null;
                            rg = new ResourceGroup("LINKTO");

                            String text = NamedAttributeHelper.resolveText(pbased.getProperty("-2078").toString());

                            rg.setText(text);

                            def.addAction(203 + linkIndex);
                            ActionAdapter a = new ActionAdapter(dispatcher, 203 + linkIndex, rg);

                            // The Link travels with the action so actionPerformed can read it back
                            // as the event's object source.
                            a.setObject(linkElement);
                            dispatcher.addAction(a);
                            linkIndex++;
                        }

                        linkElement.popLinkContext(currContext);
                    }
                }
            }
        }

        function.exit();
    }

    /**
     * True when getFirstAvailableLink finds a link; enabledOnly chooses between the enabled test
     * and the context-availability test.
     */
    public boolean isAnyLinkAvailable(boolean enabledOnly) {
        Function function = unit.entry(entryOf.Public, "isAnyLinkAvailable(boolean)");

        boolean isAnyLinkAvailable = false;

        // if any link is available then flag is true else false
        if (getFirstAvailableLink(enabledOnly) != null) {
            isAnyLinkAvailable = true;
        }
        return function.exitFunction(isAnyLinkAvailable);
    }

    /**
     * Same test as above, against the given context instead of the workspace model context.
     */
    public boolean isAnyLinkAvailable(PropertyContextPool currContext, boolean enabledOnly) {
        Function function = unit.entry(entryOf.Public, "isAnyLinkAvailable(PropertyContextPool, boolean)");

        boolean isAnyLinkAvailable = false;

        // if any link is available then flag is true else false
        if (getFirstAvailableLink(currContext, enabledOnly) != null) {
            isAnyLinkAvailable = true;
        }
        return function.exitFunction(isAnyLinkAvailable);
    }

    /**
     * Returns the first link list entry, not the Link itself, that passes isLinkAvailable in list
     * order; null without a workspace, links or model context.
     */
    public PBased getFirstAvailableLink(boolean enabledOnly) {
        Function function = unit.entry(entryOf.Public, "getFirstAvailableLink(boolean)");

        PBased pbased = null;
        PBased linkData = null;

        if (workspace != null) {
            PBasedList pList = null;
            pList = workspace.getLinks();
            // only if links are defined for the workspace and a current context exists
            if (pList != null && !pList.isEmpty() && workspace.getModelContext() != null) {
                Link linkElement = null;
                // loop though link elements and check for first one
                // that satisfies enabledOnly flag then return the corresponding
                // pbased
                Enumeration linkEnm = pList.elements();
                // The loop stops at the first match, so later links are never evaluated.
                while (linkEnm.hasMoreElements() && linkData == null) {
                    pbased = (PBased) linkEnm.nextElement();
                    linkElement = (Link) pbased.getProperty("-2081");

                    if (isLinkAvailable(linkElement, enabledOnly)) {
                        linkData = pbased;
                    }
                }
            }
        }
        return (PBased) function.exitFunction(linkData);
    }

    /**
     * As above but judged in the caller's context; a null context gives null.
     */
    public PBased getFirstAvailableLink(PropertyContextPool currContext, boolean enabledOnly) {
        Function function = unit.entry(entryOf.Public, "getFirstAvailableLink(PropertyContextPool, boolean)");

        PBased pbased = null;
        PBased linkData = null;

        if (workspace != null) {
            PBasedList pList = null;
            pList = workspace.getLinks();
            // only if links are defined for the workspace and a context is given
            if (pList != null && !pList.isEmpty() && currContext != null) {
                Link linkElement = null;
                // loop though link elements and check for first one
                // that satisfies enabledOnly flag then return the corresponding
                // pbased
                Enumeration linkEnm = pList.elements();
                while (linkEnm.hasMoreElements() && linkData == null) {
                    pbased = (PBased) linkEnm.nextElement();
                    linkElement = (Link) pbased.getProperty("-2081");

                    if (isLinkAvailable(currContext, linkElement, enabledOnly)) {
                        linkData = pbased;
                    }
                }
            }
        }
        return (PBased) function.exitFunction(linkData);
    }

    /**
     * Judges one link in the workspace model context: with enabledOnly the link must be enabled,
     * otherwise its context must be available. The context is pushed and popped around the test,
     * and a missing workspace, link or context gives false.
     */
    public boolean isLinkAvailable(Link linkElement, boolean enabledOnly) {
        Function function = unit.entry(entryOf.Public, "isLinkAvailable(Link,boolean)");

        boolean isLinkAvailable = false;

        // get current context from workspace
        if (workspace != null && linkElement != null) {
            PropertyContextPool currContext = workspace.getModelContext();
            if (currContext != null) {
                linkElement.pushLinkContext(currContext, true);
                if (enabledOnly) {
                    // determine if the link is enabled
                    if (linkElement.isEnabled(currContext)) {
                        isLinkAvailable = true;
                    }
                } else {
                    // determine if the link is available
                    if (linkElement.contextIsAvailable(currContext)) {
                        isLinkAvailable = true;
                    }
                }
                linkElement.popLinkContext(currContext);
            }
        }
        return function.exitFunction(isLinkAvailable);
    }

    /**
     * Same test against the given context; a workspace is still required even though only the
     * given context is evaluated.
     */
    public boolean isLinkAvailable(PropertyContextPool currContext, Link linkElement, boolean enabledOnly) {
        Function function = unit.entry(entryOf.Public, "isLinkAvailable(PropertyContextPool,Link,boolean)");

        boolean isLinkAvailable = false;
        if (workspace != null && linkElement != null && currContext != null) {
            linkElement.pushLinkContext(currContext, true);
            if (enabledOnly) {
                // determine if the link is enabled
                if (linkElement.isEnabled(currContext)) {
                    isLinkAvailable = true;
                }
            } else {
                // determine if the link is available
                if (linkElement.contextIsAvailable(currContext)) {
                    isLinkAvailable = true;
                }
            }
            linkElement.popLinkContext(currContext);
        }
        return function.exitFunction(isLinkAvailable);

    }

    // ----------------------------------------------------------------------------------------------------------------
    // SELECTION LISTENER
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * This method should be overriden to get the current list of object(s) selected. The default returns null.
     */
    protected Object[] getSelectedObjects() {
        // Subclasses return their selection; null here makes actionPerformed treat every object
        // action as acting on a single object.
        return null;
    }

    /**
     * True when candidate equals(), not identity, an element of the array; a null array or
     * candidate gives false.
     */
    protected boolean isObjectSelected(Object candidate, Object[] selectedObjects) {
        Function function = unit.entry(entryOf.Public, "isObjectSelected(Object, Object[])");

        boolean isSelected = false;
        if ((selectedObjects == null) || (candidate == null)) {
            return false;
        }
        for (int i = 0; i < selectedObjects.length; i++) {
            if (candidate.equals(selectedObjects[i])) {
                isSelected = true;
                break;
            }
        }
        return function.exitFunction(isSelected);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // ACTION LISTENER
    // ----------------------------------------------------------------------------------------------------------------

    public void actionPerformed(ActionAdapterEvent ev) {
        Function function = unit.entry(entryOf.Public, "actionPerformed(ActionAdapterEvent)");

        // Routes menu and toolbar actions. The shared popup is hidden and dropped first. Split and
        // remove go to the nearest splitter, print and find are handled here, ids of 2000 and up
        // run object-type actions, ids above 1000 follow links, and anything else goes to the
        // workspace dispatcher.
        if (popup != null) {
            popup.setVisible(false);
            popup.removeAll();
            popup = null;
        }

        switch (ev.getAction()) {

        // The event is re-sourced to the component, then to the layout component when that
        // differs, so the splitter receives the outermost component of this adapter.
        case Action.SPLIT_VIEW_VERTICAL:
        case Action.SPLIT_VIEW_HORIZONTAL:
        case Action.VIEW_REMOVE:
            Component co = (Component) getComponent();
            Component lc = (Component) getLayoutComponent();

            // handle event
            ev.setActionEvent(new ActionEvent(co, ActionEvent.ACTION_PERFORMED, ev.getActionEvent()
                    .getActionCommand(), ev.getActionEvent().getModifiers()));

            // forward event
            if (co != lc)
                ev.setActionEvent(new ActionEvent(lc, ActionEvent.ACTION_PERFORMED, ev.getActionEvent()
                        .getActionCommand(), ev.getActionEvent().getModifiers()));
            // let the enclosing splitter handle it
            this.forwardSplitAction(ev);

            break;

        // Printing goes through printComponent, which queues the work on the event dispatch thread
        // and then runs it on a separate thread.
        case Action.PRINT_PREVIEW:
            if (isPrintable()) {
                printComponent((Component) getComponent(), true);
            }
            break;

        case Action.PRINT:
            if (isPrintable()) {
                printComponent((Component) getComponent(), false);
            }
            break;

        case Action.FIND:
            openFindDialog();
            break;

        default:
            // Object-type actions carry a Pair of action definition and target object as their
            // object source; any other source does nothing.
            if (ev.getAction() >= 2000) {
                Object source = ev.getObjSource();

                if (source instanceof com.objectspace.jgl.Pair) {
                    PropertySet defn = (PropertySet) ((com.objectspace.jgl.Pair) source).first;
                    Object object = ((com.objectspace.jgl.Pair) source).second;

                    // A null object comes from a multi-selection menu, so the cursored object
                    // stands in; it may also be null.
                    if (object == null) {
                        // multiple selection passes a null object, use the cursored object
                        object = getCursoredObject();
                    }

                    Hashtable ctxt = getActionContext();

                    Object src = ev.getSource();
                    if (src instanceof ActionAdapter) {
                        // A held augmentation key adds "-2069a" TRUE to the action context, the
                        // same key doLink writes from its new-window flag.
                        if (((ActionAdapter) src).augmentationKeyPressed()) {
                            ctxt.put("-2069a", Boolean.TRUE);
                        }
                    }

                    // Exactly one selected object: the action runs on the clicked object, not on
                    // the selection's only element.
                    Object[] arr = getSelectedObjects();
                    if (arr != null && arr.length == 1) {
                        ObjectTypeMgr.executeAction(ctxt, defn, object);
                        break;
                    }
                    // Clicked object inside a larger selection: the action runs on the whole
                    // array, so selection [A, B] clicked on B runs on [A, B], while clicked on C
                    // it runs on C alone.
                    if (isObjectSelected(object, arr)) {
                        ObjectTypeMgr.executeAction(ctxt, defn, arr);
                        break;
                    }
                    else if (object != null) {
                        ObjectTypeMgr.executeAction(ctxt, defn, object);
                    }
                }
                break;
            }

            // With a workspace, every id above 1000 that reaches this point ends here; only a Link
            // source triggers doLink, and a blocked switch (result 2) does nothing.
            if (ev.getAction() > 1000) {
                if (workspace != null) {
                    int handleSwitch = workspace.handleSwitchWorkspace();
                    if (handleSwitch != 2) // if not blocked
                    {
                        Object source = ev.getObjSource();
                        Link linkElement = null;

                        if (source instanceof Link) {
                            linkElement = (Link) source;
                            boolean fContextMenu = false;

                            // check if link keyboard altered
                            Object src = ev.getSource();
                            if (src instanceof ActionAdapter) {
                                // The augmentation key makes doLink open the target in a new
                                // window without reusing one.
                                fContextMenu = ((ActionAdapter) src).augmentationKeyPressed();
                            }
                            doLink(linkElement, fContextMenu);
                        }
                    }
                    break;
                }
            }

            // Only ids of 1000 and below outside the cases above get here with a workspace: the
            // selection is cleared and the workspace dispatcher handles the event.
            if (workspace != null) {
                workspace.clearCurrentSelection(this);
                workspace.getActionDispatcher().actionPerformed(ev);
            }
            break;
        }

        function.exit();
    }

    /**
     * Registers the workspace, this adapter's context and this adapter as the child contexts
     * "kfw.CurrentWorkspace", "kfw.CurrentContext" and "kfw.CurrentAdapter" of the workspace model
     * context; nothing is registered without a workspace, model context or adapter context. Runs
     * on every mouse press through captureCurrentContext.
     */
    public void pushCurrentContext() {
        Function function = unit.entry(entryOf.Private, "pushCurrentContext()");

        if (workspace != null) {
            // set context on model-specific variables
            PropertyContextPool currContext = workspace.getModelContext();
            if (currContext != null) {
                Context context = getContext();
                if (context != null) {
                    currContext.addChildContext("kfw.CurrentWorkspace", workspace);

                    currContext.addChildContext("kfw.CurrentContext", context);

                    currContext.addChildContext("kfw.CurrentAdapter", this);
                }
            }
        }

        function.exit();
    }

    /**
     * Registers the same three child contexts in the given pool; the workspace entry is added even
     * when the workspace field is null.
     */
    public void pushCurrentContext(PropertyContextPool currContext) {
        Function function = unit.entry(entryOf.Private, "pushCurrentContext(PropertyContextPool)");

        if (currContext != null) {
            Context context = getContext();
            if (context != null) {
                currContext.addChildContext("kfw.CurrentWorkspace", workspace);
                currContext.addChildContext("kfw.CurrentContext", context);
                currContext.addChildContext("kfw.CurrentAdapter", this);
            }
        }
        function.exit();
    }

    /**
     * Returns the workspace link entry whose "-2079" id equals targetId, the first one in list
     * order, or null for a null id, no workspace or no links.
     */
    protected PBased getLinkData(Object targetId) {
        PBased pbased = null;
        PBased linkData = null;

        if (targetId != null) {
            Workspace workspace = getWorkspace();

            if (workspace != null) {
                PBasedList pList = null;
                pList = workspace.getLinks();

                if (pList != null && !pList.isEmpty()) {

                    Enumeration linkEnm = pList.elements();
                    while (linkEnm.hasMoreElements()) {
                        pbased = (PBased) linkEnm.nextElement();

                        if (targetId.equals(pbased.getProperty("-2079"))) {
                            linkData = pbased;
                            break;
                        }
                    }
                }
            }
        }
        return linkData;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // LINK SUPPORT
    // ----------------------------------------------------------------------------------------------------------------

    public void linkFromLinkAnchor(MouseEvent e, PresentationAdapter adapter, String linkAnchor, Workspace workspace,
            PropertyContextPool currContext) {
        // Follows a named link anchor after a mouse event. A popup trigger opens the popup
        // instead. An anchor with a "-10108" target runs the matching enabled link, or reports it
        // as disabled or undefined. An anchor without a target opens the popup when any link is
        // enabled. Nothing happens when the server is unavailable or the anchor does not exist.
        Function function = unit.entry(entryOf.Private,
                "linkFromLinkAnchor(MouseEvent,PresentationAdapter,Object,Workspace,PropertyContextPool)");

        // test if the server is available
        if (!SystemStateMgr.isServerAvailable()) {
            function.exit();
            return;
        }

        if (!e.isPopupTrigger()) {

            PBased link = getLinkAnchor(linkAnchor);

            if (link != null) {
                // a blocked workspace switch ends the link here
                if (null != workspace) {
                    // A workspace switch result of 2 ends the attempt silently, before any message
                    // is considered.
                    int handleSwitch = workspace.handleSwitchWorkspace();
                    if (handleSwitch == 2) {
                        function.exit();
                        return;
                    }
                }

                // "-3011" decides whether disabled-link messages appear and defaults to showing
                // them; undefined-link messages appear regardless.
                Boolean displayMessage = (Boolean) link.getProperty("-3011", Boolean.TRUE);
                Object targetId = link.getProperty("-10108");

                // The anchor's "-10108" target is compared with each link entry's "-2079" id.
                if (targetId != null) {
                    if (workspace != null) {
                        PBasedList pList = null;
                        pList = workspace.getLinks();
                        if (pList != null && !pList.isEmpty()) {
                            Link linkElement = null;
                            PBased pbased = null;
                            Enumeration linkEnm = pList.elements();
                            // Scans for the link whose "-2079" matches the anchor's target. If
                            // nothing matches, linkElement stays null, so the "not defined" branch
                            // below is reached.
                            while (linkEnm.hasMoreElements()) {
                                pbased = (PBased) linkEnm.nextElement();
                                if (targetId.equals(pbased.getProperty("-2079"))) {
                                    linkElement = (Link) pbased.getProperty("-2081");
                                    break;
                                }
                            }
                            // Enablement is judged in the caller's context, not in the workspace
                            // model context.
                            if (linkElement != null) {
                                // make sure the link is still enabled in this context
                                linkElement.pushLinkContext(currContext, true);
                                boolean bEnabled = linkElement.isEnabled(currContext);
                                linkElement.popLinkContext(currContext);

                                if (bEnabled) {
                                    // check if link keyboard altered
                                    boolean fContextMenu = false;
                                    // Both Shift and Ctrl must be down to open the target in a new
                                    // window; Shift alone follows the link normally.
                                    int modifiers = e.getModifiersEx();
                                    if (((modifiers & MouseEvent.SHIFT_DOWN_MASK) != 0)
                                            && ((modifiers & MouseEvent.CTRL_DOWN_MASK) != 0)) {
                                        fContextMenu = true;
                                    }

                                    doLink(linkElement, fContextMenu);
                                } else if (displayMessage) {
                                    JOptionPane.showMessageDialog(SwingUtilities.getRoot((Component) getComponent()),
                                            msgBundle.getString("MSG_LINKS_NOT_ENABLED_TEXT"), bundle
                                                    .getString("KFWa0001"), JOptionPane.ERROR_MESSAGE);

                                }
                            } else {
                                // link defined but none with the anchor's id
                                JOptionPane.showMessageDialog(SwingUtilities.getRoot((Component) getComponent()),
                                        msgBundle.getString("MSG_LINK_NOT_DEFINED_TEXT"), bundle.getString("KFWa0001"),
                                        JOptionPane.ERROR_MESSAGE);
                            }
                        }

                        else // no links defined for this workspace
                        {
                            JOptionPane.showMessageDialog(SwingUtilities.getRoot((Component) getComponent()),
                                    msgBundle.getString("MSG_LINK_NOT_DEFINED_TEXT"), bundle.getString("KFWa0001"),
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    }
                } // end if no link
                else {
                    // Without a fixed target the popup lets the user choose a link; the test uses
                    // this adapter's workspace, not the workspace parameter.
                    if (isAnyLinkAvailable(true)) {
                        AdapterInputEvent event = new AdapterInputEvent(adapter, e);
                        adapter.popupRequested(event);

                    } else if (displayMessage) {
                        JOptionPane.showMessageDialog(SwingUtilities.getRoot((Component) getComponent()),
                                msgBundle.getString("MSG_LINKS_NOT_ENABLED_TEXT"), bundle.getString("KFWa0001"),
                                JOptionPane.ERROR_MESSAGE);

                    }
                }
            } // end if no link anchor
        } // end if e.isPopupTrigger
        else {
            // Popup triggers never follow links; they always go to the given adapter's popup.
            AdapterInputEvent event = new AdapterInputEvent(adapter, e);
            adapter.popupRequested(event);
        }
        function.exit();
    }

    /**
     * Executes the given link.
     * 
     * @param linkElement the link to be executed
     * @param fContextMenu true if the link is to be launched in a new window, false otherwise
     */
    public void doLink(Link linkElement, boolean fContextMenu) {
        Function function = unit.entry(entryOf.Private, "doLink(Link,boolean)");

        // The switch-in-progress flag is claimed first; if the client manager refuses, the switch
        // is recovered and nothing else happens.
        if (!CNPClientMgr.setWorkspaceSwitchInProgress(appContext, true)) {
            if (function.isTracing(classOf.Error)) {
                function.print("Workspace switch via doLink not done. Server Unavailable");
            }
            CNPClientMgr.recoverWorkspaceSwitch(appContext);
            function.exit();
            return;
        }

        // The link's target id must be a PBasedArray; its property bag also carries the
        // SELECTION_MODE and the markers set by resolveTargetId.
        final PBasedArray targetId = (PBasedArray) linkElement.getTargetId();
        if (function.isTracing(classOf.Detail)) {
            function.print("Executing link : " + targetId);
        }
        PBased pbased = null;
        PBased workspaceLinkData = null;

        // Finds the workspace link entry that holds this exact Link by identity; it stays null if
        // none does, and the DYNAMIC path reads properties from it.
        Enumeration linkEnm = workspace.getLinks().elements();
        while (linkEnm.hasMoreElements()) {
            pbased = (PBased) linkEnm.nextElement();

            if (linkElement == pbased.getProperty("-2081")) {
                workspaceLinkData = pbased;
                break;
            }
        }

        // the workspace link entry that holds the data belonging to the link
        final PBased linkData = workspaceLinkData;

        // Defaults: open in the current window and allow reuse; a context-menu launch forces a new
        // window and forbids reuse.
        boolean fOpenTargetInNewWindow = false;
        boolean fReuseWindow = true;
        String fHistoryElementId = null;

        final PresentationAdapter me = this;
        final Link fLink;
        final PropertyContextPool fContext;
        final CNPAppContext finalAppContext = this.appContext;
        final boolean fOpenTargetInNewWindow1;
        final boolean fReuseWindow1;
        final String fHistoryElementId1;

        if (fContextMenu == true) {
            fOpenTargetInNewWindow = true;
            fReuseWindow = false;
        }
        PropertyContextPool currContext = workspace.getModelContext();

        if (currContext != null) {
            // The selection is cleared only while the back-history entry is added, then put back.
            workspace.saveAndClearCurrentSelection(this);

            // use the navigator history to store history information
            fHistoryElementId = getWorkspace().getNavigator().addToBackHistory();
            workspace.restoreCurrentSelection(this);

            // The link context is pushed here and stays pushed when the deferred code starts; that
            // code's new-window branch pops it before opening the window.
            linkElement.pushLinkContext(currContext, true);
            if (!fContextMenu) {
                // Without the context-menu override, the link itself decides whether the target
                // opens in a new window.
                fOpenTargetInNewWindow = linkElement.openTargetInNewWindow(currContext);
            }
        }
        fLink = linkElement;
        fContext = currContext;

        fOpenTargetInNewWindow1 = fOpenTargetInNewWindow;
        fReuseWindow1 = fReuseWindow;
        fHistoryElementId1 = fHistoryElementId;

        // perform the workspace switch after a short delay on the EDT
        Thread th = new Thread() {
            // The switch runs on the event dispatch thread no sooner than 100 ms after this thread
            // starts; an interrupted sleep just proceeds.
            public void run() {
                try {
                    sleep(100);
                } catch (Exception e) {
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Function function = unit.entry(entryOf.Public, "run()");
                        // DYNAMIC targets are located by WorkspaceLinkHelper from a selection
                        // built here; every other mode, RELATIVE by default, is resolved in the
                        // navigator tree.
                        String targetIDSelectionMode = (String) targetId.getProperty("SELECTION_MODE", "RELATIVE");
                        if (targetIDSelectionMode.equals("DYNAMIC")) {
                            PropertySet targetSelection = new PropertySet();
                            Object workspaceDefObj = targetId.getProperty("-10105");
                            if (workspaceDefObj != null) {
                                PBased workspaceDef = (PBased) workspaceDefObj;
                                String workspaceGroupID = (String) workspaceDef.getProperty("-1021");
                                String workspaceID = (String) workspaceDef.getProperty("-1020");
                                targetSelection.putProperty("workspace_type", workspaceGroupID);
                                targetSelection.putProperty("workspace_id", workspaceID);
                            }
                            // Group and navigator ids are copied only when the target id carries
                            // them.
                            String workspaceGroupID = (String) targetId.getProperty("-2063");
                            if (workspaceGroupID != null) {
                                targetSelection.putProperty("workspace_group_id", workspaceGroupID);
                            }
                            String navigatorID = (String) targetId.getProperty("-5001");
                            if (navigatorID != null) {
                                targetSelection.putProperty("navigator_id", navigatorID);
                            }
                            // The affinity may be a String or an Array; a parse failure or any
                            // other type leaves it null, which skips the version entry.
                            Object aff = linkData.getProperty("-2075");
                            Affinity affinity = null;
                            try {
                                if (aff instanceof String) {
                                    affinity = new Affinity((String) aff);
                                } else if (aff instanceof com.objectspace.jgl.Array) {
                                    affinity = new Affinity((com.objectspace.jgl.Array) aff);
                                }
                            } catch (AffinityException afex) {
                            }
                            String version = (String) linkData.getProperty("-2077");
                            // With version flag "Y", the affinity version is padded and cut to
                            // four digits: 7 gives "0007", while 12345 gives "2345". The flag must
                            // not be null when an affinity exists.
                            if (affinity != null && version.equalsIgnoreCase("Y")) {
                                int vers = affinity.getVersion();
                                StringBuffer strBuf = new StringBuffer("0000").append(Integer.toString(vers));
                                String substr = strBuf.substring(strBuf.toString().length() - 4);
                                if (substr != null) {
                                    targetSelection.putProperty("-2084", substr);
                                }
                            }
                            // Each known filter name maps to one selection key and its expression
                            // is evaluated in the link context; unknown names are skipped, null
                            // values add nothing, and evaluation errors are traced and skipped.
                            PropertySet filterAssigns = (PropertySet) targetId.getProperty("FILTER_ASSIGNS");
                            if (filterAssigns != null) {
                                fLink.pushLinkContext(fContext, false);
                                Enumeration assignNames = filterAssigns.propertyNames();
                                while (assignNames.hasMoreElements()) {
                                    String targetSelectionKey = null;
                                    String assignName = (String) assignNames.nextElement();
                                    String assignExp = (String) filterAssigns.getProperty(assignName);
                                    // compute target selection key
                                    if (assignName.equals("LINK_TARGET_FILTER_MANAGED_SYSTEM_NAME")) {
                                        targetSelectionKey = "managed_system_name";
                                    } else if (assignName.equals("LINK_TARGET_FILTER_HOSTNAME")) {
                                        targetSelectionKey = "hostname";
                                    } else if (assignName.equals("LINK_TARGET_FILTER_IP_ADDRESS")) {
                                        targetSelectionKey = "ip_address";
                                    } else if (assignName.equals("LINK_TARGET_FILTER_SMFID")) {
                                        targetSelectionKey = "smfid";
                                    } else if (assignName.equals("LINK_TARGET_FILTER_PC_OR_AFFINITY")) {
                                        targetSelectionKey = "product_code";
                                    }
                                    if (targetSelectionKey != null) {
                                        try {
                                            Object assignValue = fContext.evaluate(assignExp);
                                            if (assignValue != null) {
                                                String targetSelectionValue = assignValue.toString();
                                                // Host names are lower-cased before they go into the
                                                // selection; other values are kept as evaluated.
                                                if (targetSelectionKey.equals("hostname")) {
                                                    targetSelectionValue = targetSelectionValue.toLowerCase();
                                                }
                                                targetSelection.putProperty(targetSelectionKey, targetSelectionValue);
                                            }
                                        } catch (Exception e) {
                                            if (function.isTracing(classOf.Error)) {
                                                function.print("Error evaluating filter: " + targetSelectionKey);
                                                function.print(e, true);
                                            }
                                        }
                                    }
                                }
                                fLink.popLinkContext(fContext);
                            }
                            // The window flags, link, context and history id go with the selection
                            // so the located workspace can open the same way a tree-resolved one
                            // would.
                            targetSelection.putProperty("-2069a", (fOpenTargetInNewWindow1) ? Boolean.TRUE
                                    : Boolean.FALSE);
                            targetSelection.putProperty("REUSE_WINDOW", (fReuseWindow1) ? Boolean.TRUE : Boolean.FALSE);
                            targetSelection.putProperty("LINK_CONTEXT", fContext);
                            targetSelection.putProperty("LINK", fLink);
                            if (fHistoryElementId1 != null) {
                                targetSelection.putProperty("HISTORY_ELEMENT_ID", fHistoryElementId1);
                            }
                            WorkspaceLinkHelper.LocateWorkspace(targetSelection, false, finalAppContext);
                        } else {
                            // Tree path: the navigator state is saved before resolveTargetId,
                            // which may switch navigators, so it can be restored afterwards.
                            Navigator navigator = me.getWorkspace().getNavigator();
                            String origNavigator = (String) navigator.getCurrentContext().getProperty("-1020",
                                    "MOPHYSICAL");
                            PropertySet navigationState = navigator.saveStateBeforeNavigatorSwitch();
                            Array targets = PresentationAdapter.this.resolveTargetId(targetId);
                            if (targets != null) {
                                // resolveTargetId gives [navigator id, target model, workspace
                                // definition]; the definition's "-1020" name and "-1021" group
                                // drive the lookup below.
                                PBased matchedWSDef = (PBased) targets.at(2);
                                String matchedWSDefName = (String) matchedWSDef.getProperty("-1020");
                                String matchedWSDefGroup = (String) matchedWSDef.getProperty("-1021");
                                PBased newWSDef = WorkspaceLinkHelper.getWorkspaceDefToSwitchTo(
                                        PresentationAdapter.this.workspace.getNavigator(), (PBasedModel) targets.at(1),
                                        matchedWSDefGroup, matchedWSDefName);
                                // Without a better match from WorkspaceLinkHelper, the matched
                                // definition itself is used.
                                if (newWSDef == null) {
                                    newWSDef = matchedWSDef;
                                }
                                boolean useNewWindow = fOpenTargetInNewWindow1;
                                // NO_MATCHING_TARGETS is set by resolveTargetId when no target was
                                // found, in which case the fallback array holds the original
                                // values.
                                boolean targetsAvailable = targetId.getProperty("NO_MATCHING_TARGETS") == null;
                                // The workspace definition's "-2069a" flag can also force a new
                                // window, but only when targets were found and the link did not
                                // already ask for one.
                                if (!fOpenTargetInNewWindow1 && targetsAvailable) {
                                    Boolean newWindow = (Boolean) newWSDef.getProperty("-2069a");
                                    if (newWindow != null && newWindow.booleanValue()) {
                                        useNewWindow = true;
                                    }
                                }
                                // For a new window the history entry added by doLink is dropped,
                                // since the current window does not navigate.
                                if (useNewWindow) {
                                    // the target opens elsewhere, drop the history entry
                                    if (fHistoryElementId1 != null) {
                                        navigator.removeTopFromBackHistory();
                                        navigator.syncHistoryActions();
                                    }
                                    if (targetsAvailable) {
                                        // The new window gets a copy of the link context made
                                        // before the link context is popped.
                                        PropertyContextPool newContext = new PropertyContextPool(fContext, false);
                                        fLink.popLinkContext(fContext);
                                        navigator.openWorkspaceInNewWindow(newWSDef, (PBasedModel) targets.at(1), null,
                                                newContext, fReuseWindow1);
                                        // NAVIGATOR_SWITCHED means resolveTargetId moved this
                                        // window to another navigator; it is switched back,
                                        // waiting up to MAXWAIT, the saved state is restored only
                                        // when the switch gave a context, and the marker is
                                        // removed.
                                        if (targetId.getProperty("NAVIGATOR_SWITCHED") != null) {
                                            Context defaultContext = null;
                                            synchronized (navigator) {
                                                try {
                                                    defaultContext = navigator.switchNavigator(origNavigator, false);
                                                    navigator.wait(PresentationAdapter.MAXWAIT);
                                                } catch (Exception e) {
                                                    if (function.isTracing(classOf.Error)) {
                                                        function.print("Navigator restore in original window failed.");
                                                    }
                                                }
                                            }
                                            if (defaultContext != null) {
                                                navigator.restoreStateAfterNavigatorSwitch(navigationState);
                                            }
                                            targetId.removeProperty("NAVIGATOR_SWITCHED");
                                        }
                                    } else {
                                        // With no targets, the saved state is restored only when
                                        // the navigator is still the original one, and the marker
                                        // is cleared for the next run.
                                        if (origNavigator.equals(navigator.getCurrentContext().getProperty("-1020",
                                                "MOPHYSICAL"))) {
                                            navigator.restoreStateAfterNavigatorSwitch(navigationState);
                                        }
                                        targetId.removeProperty("NO_MATCHING_TARGETS");
                                    }
                                } else {
                                    // Same-window navigation selects the target workspace with the
                                    // resolved navigator id, model and definition.
                                    navigator.selectWorkspace(targets.at(0).toString(), (PBasedModel) targets.at(1),
                                            newWSDef, true, false);
                                }
                            }
                        }
                        // The switch-in-progress flag is released here on every path unless an
                        // exception escapes first; mouseReleased can also force it off after
                        // repeated clicks.
                        if (finalAppContext != null) {
                            CNPClientMgr.setWorkspaceSwitchInProgress(finalAppContext, false);
                        }
                        function.exit();
                    }
                });
            }
        };
        th.start();
        function.exit();
    }

    /**
     * Resolves a link target id into [navigator id, target model, workspace definition]. It first
     * finds the deepest node on the current workspace's tree path that matches a target id field,
     * falling back to the tree root, then searches below that node. If nothing is found it retries
     * from the root of the navigator named by "-5001". Without a match it returns the original
     * navigator, model and definition and marks NO_MATCHING_TARGETS.
     */
    private Array resolveTargetId(PBasedArray targetId) {
        Function function = unit.entry(entryOf.Private, "resolveTargetId(PBasedArray)");

        Array newTargets = null;
        Navigator navigator = this.workspace.getNavigator();
        SGraphContext context = (SGraphContext) navigator.getCurrentContext();
        PBasedTree tree = (PBasedTree) context.getModel();
        PBasedModel workspaceModel = this.workspace.getModel();
        // The path runs from the tree root down to the current workspace model node.
        PBasedArray pathElts = new PBasedArray(new Array(tree.getPathForNode(workspaceModel)));
        String selectionMode = (String) targetId.getProperty("SELECTION_MODE", "RELATIVE");

        SGraphContext origContext = context;
        PBasedModel origModel = workspaceModel;
        PBased origWorkspaceDef = navigator.getCurrentWorkspaceDef();

        PBased workspaceDef = null;
        PBasedContainer.Iterator targetEnum = targetId.end();
        // Fields are tried from last to first, and for each field the path from the deepest node
        // up: with fields [F1, F2] and path [root, P1, P2], the order is F2 on P2, P1, root, then
        // F1 on P2, P1, root.
        while (workspaceDef == null && !targetEnum.atBegin()) {
            targetEnum.retreat();
            PBased targetIdField = (PBased) targetEnum.get(0);
            UnaryPredicate predicate = null;
            if (selectionMode.equals("RELATIVE")) {
                predicate = buildGroupingPredicate(targetIdField);
            } else {
                predicate = buildIdentifyingPredicate(targetIdField);
            }
            PBasedContainer.Iterator state = pathElts.end();
            while (workspaceDef == null && !state.atBegin()) {
                state.retreat();
                PBased pathElt = (PBased) state.get(0);
                if (predicate != null && predicate.execute(pathElt)) {
                    workspaceDef = pathElt;
                }
            }
        }
        // No match on the path anchors the search at the tree root.
        if (workspaceDef == null)
            workspaceDef = (PBased) tree.getRootNode();

        PBased refNode = null;
        boolean matchFound = false;
        Pair test = getTargetNode(context, workspaceDef, targetId, selectionMode);
        matchFound = ((Boolean) test.first).booleanValue();
        refNode = (PBased) test.second;

        // Retries in another navigator only when nothing at all was found; one unambiguous node
        // counts as found even though its match flag is false.
        if (!matchFound && refNode == null) {
            synchronized (navigator) {
                try {
                    // The navigator named by the target id's "-5001", defaulting to "MOPHYSICAL",
                    // is activated and waited on for up to MAXWAIT ms; a failure keeps the old
                    // context and is traced.
                    context = (SGraphContext) navigator.switchNavigator((String) targetId.getProperty("-5001",
                            "MOPHYSICAL"), false);
                    navigator.wait(PresentationAdapter.MAXWAIT);
                } catch (Exception e) {
                    if (function.isTracing(classOf.Error)) {
                        function.print("Warning:  exception caught during Navigator switch, using old navigator");
                        function.print(e, true);
                    }
                }
            }
            if (context != null) {
                tree = (PBasedTree) context.getModel();
                test = getTargetNode(context, (PBased) tree.getRootNode(), targetId, selectionMode);
                matchFound = ((Boolean) test.first).booleanValue();
                refNode = (PBased) test.second;
                // Marks that this window's navigator changed, so doLink can switch back after
                // opening a new window.
                targetId.putProperty("NAVIGATOR_SWITCHED", Boolean.TRUE);
            }
        }
        // A node found in either navigator gives the target's navigator id, that node and the
        // target id's "-10105" workspace definition.
        if (refNode != null) {
            newTargets = new Array(3);
            newTargets.put(0, context.getProperty("-1020"));
            newTargets.put(1, refNode);
            newTargets.put(2, targetId.getProperty("-10105"));
        } else {
            // A failed search switches back to the original navigator if the retry left another
            // one active, and removes the switched marker.
            String oldNavigator = (String) origContext.getProperty("-1020", "MOPHYSICAL");
            if (!((String) context.getProperty("-1020", "MOPHYSICAL")).equals(oldNavigator)) {
                synchronized (navigator) {
                    try {
                        navigator.switchNavigator(oldNavigator, false);
                        navigator.wait(PresentationAdapter.MAXWAIT);
                    } catch (Exception e) {
                    }
                }
                targetId.removeProperty("NAVIGATOR_SWITCHED");
            }

            // The error dialog and NO_MATCHING_TARGETS appear only when the match flag is false,
            // so a chooser result with the flag set but no node gives the fallback silently.
            if (!matchFound) {
                targetId.putProperty("NO_MATCHING_TARGETS", Boolean.TRUE);

                if (function.isTracing(classOf.Error)) {
                    function.print("ERROR: No link target matching search criteria could be found");
                }

                JOptionPane.showMessageDialog(SwingUtilities.getRoot((Component) this.getComponent()), msgBundle
                        .getString("MSG_LINK_TARGET_NOT_FOUND_TEXT"), bundle.getString("KFWa0001"),
                        JOptionPane.ERROR_MESSAGE);
            }

            // fall back to the original navigator, model and workspace definition
            newTargets = new Array(3);
            // Fallback targets keep the user where they were: original navigator, original model
            // and original workspace definition.
            newTargets.put(0, oldNavigator);
            newTargets.put(1, origModel);
            newTargets.put(2, origWorkspaceDef);
        }
        return (Array) function.exitFunction(newTargets);
    }

    /**
     * Returns a Pair of match flag and node. When the start node itself matches the predicate from
     * the last target id field, it is returned with FALSE. Otherwise the subtree is expanded and
     * searched: several matches go to WorkspaceLinkHelper.ChooseTargetNode, which supplies the
     * flag and node, one match gives FALSE and that node, and none gives FALSE and null.
     */
    private Pair getTargetNode(SGraphContext context, PBased refNode, PBasedArray targetId, String selectionMode) {
        Function function = unit.entry(entryOf.Public, "getTargetNode(SGraphContext,PBased,PBasedArray,String)");
        Boolean matchFound = Boolean.FALSE;
        PBased targetNode = null;
        // Uses the last target id field, the same one resolveTargetId tries first.
        PBased targetIdField = (PBased) targetId.back();
        UnaryPredicate predicate = null;
        PBasedTree tree = null;
        PropertySet targetIdData = null;
        // RELATIVE mode matches by grouping data and affinity; any other mode matches only the
        // "-1020" id.
        if (selectionMode.equals("RELATIVE")) {
            predicate = buildGroupingPredicate(targetIdField);
        } else {
            predicate = buildIdentifyingPredicate(targetIdField);
        }
        if (predicate != null && predicate.execute(refNode)) {
            targetNode = refNode;
        } else {
            tree = (PBasedTree) context.getModel();
            if (targetIdData == null)
                targetIdData = (PropertySet) targetIdField.getProperty("-1045");
            // The subtree under the start node is expanded with the field's "-1045" data before
            // searching, so the matching nodes can be found.
            context.expandSubtree(refNode, targetIdData, this, false);
            com.objectspace.jgl.Array matchingNodes = new com.objectspace.jgl.Array();
            if (predicate != null) {
                try {
                    PropertySet filterVD = new PropertySet();
                    // The search root is the first tree node with the same "-1020" id as the start
                    // node; search failures are traced and leave no matches.
                    filterVD.putProperty("-1020", refNode.getProperty("-1020"));
                    PBased rootNode = tree.findFirstNode(filterVD);
                    Enumeration allMatches = tree.findNode(rootNode, 2, predicate);
                    while (allMatches.hasMoreElements()) {
                        matchingNodes.add(allMatches.nextElement());
                    }
                } catch (Exception e) {
                    if (function.isTracing(classOf.Error)) {
                        function.print("ERROR: Could not obtain subtree of potential link targets");
                        function.print(e, true);
                    }
                }
            }
            Pair result = null;
            // Only ChooseTargetNode can set the flag to TRUE; its second element is itself a Pair
            // whose first item is the chosen node.
            if (matchingNodes.size() > 1) {
                result = candle.fw.pres.WorkspaceLinkHelper.ChooseTargetNode(matchingNodes, tree, context,
                        getAppContext());
                matchFound = (Boolean) result.first;

                targetNode = (PBased) ((Pair) result.second).first;
            } else if (matchingNodes.size() == 1) {
                targetNode = (PBased) matchingNodes.at(0);
            }
        }

        Pair findResult = new Pair(matchFound, targetNode);
        return (Pair) function.exitFunction(findResult);
    }

    /**
     * Builds a predicate from the field's "-1045" data: "-1032" becomes an Affinity and every
     * other non-null entry becomes part of a versioned-object match. Both parts are joined with
     * UnaryAnd when present; with neither, the field's "-1020" id is matched instead; with no id
     * either the result is null, which callers treat as matching nothing.
     */
    private UnaryPredicate buildGroupingPredicate(PBased targetIdField) {
        Function function = unit.entry(entryOf.Private, "buildGroupingPredicate(PBased)");
        UnaryPredicate predicate = null;
        PropertySet targetIdData = (PropertySet) targetIdField.getProperty("-1045");
        Affinity targetAff = null;
        PropertySet targetVD = new PropertySet();
        if (targetIdData != null) {
            Enumeration targetElts = targetIdData.propertyElements();
            while (targetElts.hasMoreElements()) {
                PropertyElement attr = (PropertyElement) targetElts.nextElement();
                String attrName = attr.getName();
                Object attrValue = attr.getValue();
                // An affinity that fails to parse, or that is neither String nor Array, is dropped
                // without error.
                if (attrName.equals("-1032")) {
                    try {
                        if (attrValue instanceof String) {
                            targetAff = new Affinity((String) attrValue);
                        } else if (attrValue instanceof com.objectspace.jgl.Array) {
                            targetAff = new Affinity((com.objectspace.jgl.Array) attrValue);
                        }
                    } catch (AffinityException affEx) {
                    }
                } else {
                    if (attrValue != null) {
                        targetVD.putProperty(attrName, attrValue);
                    }
                }
            }
        }
        com.objectspace.jgl.Array subPredicates = new com.objectspace.jgl.Array();
        if (!targetVD.isEmpty()) {
            subPredicates.add(new VersionedObjectMatchPredicate(targetVD));
        }
        if (targetAff != null) {
            subPredicates.add(new AffinityMatchPredicateHelper(targetAff).makePredicate());
        }
        // Example: data {"-1032": an affinity, "X": v} gives an AND of the versioned match on {X:
        // v} and the affinity superset test.
        if (subPredicates.size() > 1) {
            UnaryPredicate[] allPredicates = new UnaryPredicate[subPredicates.size()];
            subPredicates.copyTo(allPredicates);
            predicate = new UnaryAnd(allPredicates);
        } else if (subPredicates.size() == 1) {
            predicate = (UnaryPredicate) subPredicates.at(0);
        } else if (subPredicates.size() == 0) {
            Object id = targetIdField.getProperty("-1020");
            if (id != null) {
                targetVD.putProperty("-1020", id);
                subPredicates.add(new VersionedObjectMatchPredicate(targetVD));
                predicate = (UnaryPredicate) subPredicates.at(0);
            }
        }
        return (UnaryPredicate) function.exitFunction(predicate);
    }

    /**
     * Matches only on the field's "-1020" id; returns null when the field has none, which makes
     * the identifying search match nothing.
     */
    private UnaryPredicate buildIdentifyingPredicate(PBased targetIdField) {
        Function function = unit.entry(entryOf.Private, "buildIdentifyingPredicate(PBased)");
        UnaryPredicate predicate = null;
        PropertySet targetVD = new PropertySet();
        com.objectspace.jgl.Array subPredicates = new com.objectspace.jgl.Array();
        Object id = targetIdField.getProperty("-1020");
        if (id != null) {
            targetVD.putProperty("-1020", id);
            subPredicates.add(new VersionedObjectMatchPredicate(targetVD));
            predicate = (UnaryPredicate) subPredicates.at(0);
        }
        return (UnaryPredicate) function.exitFunction(predicate);
    }

    /**
     * Wraps a copy of the target affinity in an affinity filter predicate for tree searches.
     */
    private class AffinityMatchPredicateHelper {
        private Affinity targetAff = null;

        public AffinityMatchPredicateHelper(Affinity affinity) {
            unit.entry(entryOf.Private, "AffinityMatchPredicateHelper(String)");
            targetAff = new Affinity(affinity);
        }

        public com.objectspace.jgl.UnaryPredicate makePredicate() {
            // A node matches when its affinity is a superset of the target's; a null affinity on
            // either side never matches.
            AffinityFilter filter = new AffinityFilter() {
                public boolean filterAffinity(Affinity p) {
                    boolean result = false;
                    if (p != null && targetAff != null) {
                        result = p.superSetOf(targetAff);
                    }
                    return result;
                }
            };
            return new PBasedAffinityMatchPredicate(filter);
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // TOOLBAR SUPPORT
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Returns a toolbar holding the actions and components of the context.
     */
    public ToolBarAdapter buildToolBar() {
        // Builds a toolbar from the context's actions: ActionAdapters become toolbar actions and
        // every other entry is added as a Component, so any other type throws ClassCastException.
        // Returns null without a context or actions list.
        Function function = unit.entry(entryOf.Public, "buildToolBar()");

        ToolBarAdapter toolBar = null;

        Context context = getContext();
        if (context != null) {
            com.objectspace.jgl.Array actions = context.getActions();
            if (actions != null) {
                Enumeration e = actions.elements();
                if (e != null) {
                    toolBar = new ToolBarAdapter(getAppContext());

                    Object o = null;
                    while (e.hasMoreElements()) {
                        o = e.nextElement();

                        if (o instanceof ActionAdapter) {
                            toolBar.addAction((ActionAdapter) o);
                        } else {
                            toolBar.addComponent((Component) o);
                        }
                    }
                }
            }
        }

        return (ToolBarAdapter) function.exitFunction(toolBar);
    }

    /**
     * The adapter argument is ignored; the toolbar always comes from this adapter's context.
     */
    public ToolBarAdapter buildToolBar(Adapter adapter) {
        Function function = unit.entry(entryOf.Public, "buildToolBar( Adapter )");

        return (ToolBarAdapter) function.exitFunction(PresentationAdapter.this.buildToolBar());
    }

    /**
     * Hook with an empty base version; the flag is only passed through.
     */
    protected void showToolBar(boolean hilitePane)
    {}

    /**
     * Only stored and reported by the two methods below; nothing in this class reads it.
     */
    private boolean ignoreToolBarToggle = false;

    public final void setIgnoreToolBarToggle(boolean ignore) {
        ignoreToolBarToggle = ignore;
    }

    public final boolean ignoreToolBarToggle() {
        return ignoreToolBarToggle;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // PRESENTATION ADAPTER PROPERTY SUPPORT
    // ----------------------------------------------------------------------------------------------------------------

    public boolean isNavigator() {
        // Reads "-5000" as a Boolean, false when absent; navigator status changes the popup
        // contents and the remove permission check.
        Function function = unit.entry(entryOf.Public, "isNavigator()");

        boolean isNav = false;
        Boolean b = (Boolean) getProperty("-5000");
        if (b != null) {
            isNav = b.booleanValue();
        }

        return function.exitFunction(isNav);
    }

    /**
     * Stores the flag as a Boolean so isNavigator can read it back.
     */
    public void setNavigator(boolean isNav) {
        Function function = unit.entry(entryOf.Public, "setNavigator(boolean)");

        putProperty("-5000", ((isNav == true) ? Boolean.TRUE : Boolean.FALSE));

        function.exit();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // PRINTING SUPPORT
    // ----------------------------------------------------------------------------------------------------------------

    public boolean isPrintable() {
        // Defaults that drive the popup: printable and with properties, so print items and
        // author-mode properties appear unless overridden.
        return true;
    }

    /**
     * Export is off in the base class.
     */
    public boolean isExportable() {
        return false;
    }

    public boolean hasProperties() {
        return true;
    }

    /**
     * Queues printing on the event dispatch thread; print then moves the job onto a new thread, so
     * a print started this way never runs on the dispatch thread.
     */
    public void printComponent(final Component comp, final boolean previewMode) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                print(comp, previewMode);
            }
        });
    }

    /**
     * On the dispatch thread the job is handed to a new thread; on any other thread it runs
     * inline.
     */
    public void print(Component comp, boolean flag) {
        Function function = unit.entry(entryOf.Public, "print(Component)");

        final Component comp2 = comp;
        final boolean previewMode = flag;

        if (SwingUtilities.isEventDispatchThread()) {
            Thread newThr = new Thread() {
                public void run() {
                    printAdapter(comp2, previewMode);
                }
            };
            newThr.start();
        }

        else {
            printAdapter(comp2, previewMode);
        }

        function.exit();
    }

    /**
     * Prints or previews the component in landscape through the ILOG printing controller. The
     * paper's imageable origin moves back by 54 points and its size becomes the full paper size
     * less 36: a 612 by 792 point sheet with 72 point margins ends up with origin 18, 18 and size
     * 576 by 756.
     */
    protected void printAdapter(Component comp, boolean previewMode) {
        Function function = unit.entry(entryOf.Public, "printAdapter(Component,boolean)");

        Component printComp = comp;

        // initialize a new PageFormat object
        PageFormat pgFmt = new PageFormat();

        // set page format for landscape orientation
        pgFmt.setOrientation(PageFormat.LANDSCAPE);
        Paper paper = pgFmt.getPaper();
        paper.setImageableArea((int) paper.getImageableX() - 54, (int) paper.getImageableY() - 54,
                (int) paper.getWidth() - 36, (int) paper.getHeight() - 36);
        pgFmt.setPaper(paper);

        // Get the printable document to print
        IlvPrintableDocument doc = createPrintableDocument(printComp, pgFmt);

        // Initialize PrintingController
        IlvPrintingController printController = new IlvPrintingController(doc);

        // Preview opens in mode 2 owned by the component's window; otherwise the controller prints
        // after its print dialog, and failures are only traced.
        if (previewMode) {
            // Initializing the preview mode
            printController.setPreviewMode(2);

            // launch the preview
            printController.printPreview(SwingUtilities.getWindowAncestor(comp));
        } else {
            try {
                // note that printing will NOT occur on EDT
                printController.print(true); // show printer settings UI
            } catch (PrinterException ex) {
                if (function.isTracing(classOf.Error)) {
                    function.print("EXCEPTION: in ilog print -->: " + ex.toString());
                }
            }
        }

        // call garbage collector
        JR_Utility.gc();

        function.exit();
    }

    /**
     * False lets printing shrink width and height separately; true keeps the proportions by using
     * the smaller scale for both.
     */
    protected boolean maintainAspectRatioDuringPrinting() {
        return false;
    }

    /**
     * IlvPrintableDocument builder
     */
    protected IlvPrintableDocument createPrintableDocument(Component c, PageFormat pf) {
        // Wraps the component in a one-page printable document named after the component, which
        // may be null; overriders supply other documents.
        Function function = unit.entry(entryOf.Public, "createPrintableDocument(Component, PageFormat)");

        // subclasses can override this method to implement additional
        // printing functionality, that would override the default printing.
        PrintableAdapter ia = new PrintableAdapter(c);
        IlvPage page = new IlvPage();

        page.addPrintableObject(ia);
        // Construct a new printableDocument

        IlvPrintableDocument wdoc = new IlvPrintableDocument(c.getName(), pf);

        // add the page to document
        wdoc.addPage(page);

        return (IlvPrintableDocument) function.exitFunction(wdoc);
    }

    /**
     * Set to true by overrideFindableInContext; nothing in this class sets it back.
     */
    protected boolean overrideFindable = false;

    /**
     * Prints a component on a single page, shrinking it to fit the imageable area but never
     * enlarging it.
     */
    private final class PrintableAdapter extends IlvPrintableObject {
        private final Component component_;

        PrintableAdapter(Component component) {
            component_ = component;
        }

        /**
         * Page 0 is the only page; any other index reports NO_SUCH_PAGE.
         */
        public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
            int retVal = Printable.PAGE_EXISTS;
            if (pageIndex > 0) {
                retVal = Printable.NO_SUCH_PAGE;
            } else {
                Graphics2D griph = (Graphics2D) g;
                griph.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                griph.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                griph.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                griph.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);

                // Drawing starts at the imageable origin, so the scaling below applies inside the
                // margins.
                g.translate((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY());
                double xScale = 1.0;
                double yScale = 1.0;
                double step = 0.01;

                // Scale drops in 0.01 steps until the component fits: 1000 pixels into 720 points
                // stops near 0.72; a component that already fits, or has zero size, keeps 1.0.
                while ((xScale * component_.getWidth()) > pageFormat.getImageableWidth()) {
                    xScale -= step;
                }
                while ((yScale * component_.getHeight()) > pageFormat.getImageableHeight()) {
                    yScale -= step;
                }
                if (xScale < 1.0 || yScale < 1.0) {
                    // Both axes take the smaller scale only when aspect ratio is kept; otherwise
                    // each axis fits on its own.
                    if (maintainAspectRatioDuringPrinting()) {
                        final double scale = Math.min(xScale, yScale);
                        xScale = yScale = scale;
                    }
                    griph.scale(xScale, yScale);
                }
                component_.print(g);
                retVal = Printable.PAGE_EXISTS;
            }

            return retVal;
        }
    } // end of private class

    // ----------------------------------------------------------------------------------------------------------------
    // SPLIT PANE COMPONENT PROPERTIES
    // ----------------------------------------------------------------------------------------------------------------

    public boolean isSplittable() {
        // Reads "-4006" as a Boolean; absent means splittable, so the split items appear by
        // default in author mode.
        Function function = unit.entry(entryOf.Public, "isSplittable()");

        boolean isSplt = true;
        Boolean b = (Boolean) getProperty("-4006");
        if (b != null) {
            isSplt = b.booleanValue();
        }

        return function.exitFunction(isSplt);
    }

    public void setSplittable(boolean doSplit) {
        Function function = unit.entry(entryOf.Public, "setSplittable(boolean)");

        // Stored under the same key isSplittable reads.
        putProperty("-4006", doSplit);

        function.exit();
    }

    /*
     * Called to notify the data component of a change in the splitter location. This should be implemented in
     * implementing classes where this makes sense.
     */
    public void splitterChangeNotification(int location) {
        // Empty hook called with the new splitter location; the base adapter ignores it.
        Function function = unit.entry(entryOf.Public, "splitterChangeNotification(int)");

        function.exit();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // LAYOUT CONSTRAINT PROPERTIES
    // ----------------------------------------------------------------------------------------------------------------

    public Object getLayoutConstraints() {
        // Constraints under "-4003" are used by addComponent when this adapter's layout component
        // joins its parent's container.
        return getProperty("-4003");
    }

    /**
     * null removes the entry, so addComponent then adds the component without constraints.
     */
    public void setLayoutConstraints(Object obj) {
        if (obj == null) {
            removeProperty("-4003");
        } else {
            putProperty("-4003", obj);
        }
    }

    /**
     * False in the base class, which turns off both Ctrl+F and the find menu item.
     */
    public boolean isFindableInContext() {
        return false;
    }

    /**
     * return true if the current object being searched is found and selected.
     */
    public boolean findObject(PBasedSequence iContext, boolean findNext, Object iObject, boolean isCaseSensitive,
            boolean wrapSearch, boolean isExactMatch) {
        // The base search never finds anything.
        return false;
    }

    /**
     * Base adapters report no find cursor and no previous criteria.
     */
    public Object getCursor() {
        return null;
    }

    public Array getPreviousCriteria() {
        return null;
    }

    /**
     * One find dialog at a time for the whole application; openFindDialog ends another adapter's
     * dialog before opening its own.
     */
    private static FindDialog findDialog = null;

    public static FindDialog getFindDialog() {
        return findDialog;
    }

    public static void setFindDialog(FindDialog dialog) {
        findDialog = dialog;
    }

    /**
     * Reuses the open find dialog when it already belongs to this adapter, moving focus and cursor
     * to it. Otherwise it ends any other adapter's dialog and opens a new one owned by the
     * enclosing dialog, for a parentless adapter, or by the frame.
     */
    public void openFindDialog() {
        Function function = unit.entry(entryOf.Public, "openFindDialog()");

        boolean shouldOpenDialog = true;

        if (findDialog != null) {
            if (findDialog.getAdapter() == this) {
                findDialog.getInitialFocusComponent().requestFocus();
                findDialog.positionCursor();
                shouldOpenDialog = false;
            } else {
                findDialog.end();
            }
        }

        if (shouldOpenDialog) {
            Container frame = null;
            if (getParent() == null) {
                try {
                    // Only parentless adapters look for a java.awt.Dialog ancestor; failure leaves
                    // the owner null and the frame is used.
                    Class clazz = Class.forName("java.awt.Dialog");

                    frame = SwingUtilities.getAncestorOfClass(clazz, (Container) getComponent());
                } catch (Exception e) {
                }
            }

            if (frame == null) {
                frame = (Container) WindowAdapter.getFrame((Container) getComponent());
            }
            findDialog = FindDialog.make(frame, this);
            findDialog.run();
        }

        function.exit();
    }

    /**
     * Only sets overrideFindable; findability checks in this class do not read it.
     */
    public void overrideFindableInContext() {
        Function function = unit.entry(entryOf.Public, "overrideFindableInContext()");
        overrideFindable = true;
        function.exit();
    }

    // ----------------------------------------------------------------------------------------------------------------
    //
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Returns the object under the mouse at the given point. The default implementation returns the cursored object.
     */
    public Object getObjectUnderMouse(int x, int y) {
        // The coordinates are ignored; the cursored object, possibly null, is returned.
        Function function = unit.entry(entryOf.Public, "getObjectUnderMouse()");

        if (function.isTracing(classOf.Detail)) {
            if (cursoredObject == null)
                function.print("Default implementation returning null CursoredObject");
            else
                function.print("Default implementation returning " + cursoredObject.getClass().getName());
        }
        return function.exitFunction(cursoredObject);
    }

    /**
     * returns the object from the cursor hilited/selected
     * 
     */
    public Object getCursoredObject() {
        return cursoredObject;
    }

    /**
     * Clears the "-4302" cursor info, which getActionContext would copy, and tells the workspace
     * whether this adapter now holds the cursor.
     */
    public void setCursoredObject(Object obj) {
        cursoredObject = obj;
        removeProperty("-4302");

        if (null != workspace) {
            workspace.setCursoredAdapter((cursoredObject != null) ? this : null);
        }
    }

    /**
     * equals-based; with no cursored object every candidate gives false.
     */
    public boolean isCursoredObject(Object obj) {
        boolean isCursored;

        isCursored = (cursoredObject != null) ? cursoredObject.equals(obj) : false;

        return isCursored;
    }

    /**
     * The event is ignored; the current workspace, context and adapter are registered before the
     * popup check in mousePressed.
     */
    public void captureCurrentContext(MouseEvent e) {
        Function function = unit.entry(entryOf.Public, "captureCurrentContext(MouseEvent)");

        pushCurrentContext();
        function.exit();
    }

    /**
     * Empty hook run after every left single click that reached leftMouseClick without a listener
     * exception.
     */
    public void tryLinkFromLinkAnchor(MouseEvent e) {
        Function function = unit.entry(entryOf.Public, "tryLinkFromLinkAnchor(MouseEvent)");

        function.exit();
    }

    /**
     * Attaches one shared mouse and key listener pair to the component, its parent and a distinct
     * layout component, and binds Shift+F10 to a synthetic popup request. Each call adds the
     * listeners again, so calling it twice without deregistering doubles event handling.
     */
    public void registerComponentListeners() {
        Function function = unit.entry(entryOf.Public, "registerComponentListeners()");

        Component comp = (Component) getComponent();
        Component layoutComp = (Component) getLayoutComponent();
        if (comp != null) {
            if (mouseListener == null) {
                mouseListener = new AdapterMouseListener();
            }
            if (keyListener == null) {
                keyListener = new AdapterKeyListener();
            }
            comp.addMouseListener(mouseListener);
            comp.addKeyListener(keyListener);

            Component parentComp = comp.getParent();
            if (parentComp != null) {
                parentComp.addMouseListener(mouseListener);
                parentComp.addKeyListener(keyListener);
            }

            if (layoutComp != null && comp != layoutComp) {
                layoutComp.addMouseListener(mouseListener);
                layoutComp.addKeyListener(keyListener);
            }

            // Shift+F10 opens the popup menu
            if (!(comp instanceof TivoliSplitPane)) {
                JComponent keyComp = null;
                if (parentComp != null && parentComp instanceof JComponent) {
                    keyComp = (JComponent) parentComp;
                } else if (comp instanceof JComponent) {
                    keyComp = (JComponent) comp;
                }

                if (keyComp != null) {
                    keyComp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                            KeyStroke.getKeyStroke(KeyEvent.VK_F10, KeyEvent.SHIFT_MASK), "SHOWPOPUPMENU");
                    keyComp.getActionMap().put("SHOWPOPUPMENU", new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            Component co = (Component) PresentationAdapter.this.getComponent();
                            // The synthetic event has no button mask, so mousePressed skips both
                            // button branches and only its popup-trigger check, true here, opens
                            // the menu at the component centre.
                            MouseEvent me = new MouseEvent(co, MouseEvent.MOUSE_CLICKED, 0L,
                                    MouseEvent.SHIFT_DOWN_MASK, co.getWidth() / 2, co.getHeight() / 2, 1, true);
                            PresentationAdapter.this.mouseListener.mousePressed(me);
                        }
                    });
                }
            }
        }

        function.exit();
    }

    /**
     * Removes the listeners from the component, its current parent and a distinct layout
     * component, then drops them so the next registration creates new ones.
     */
    public void deregisterComponentListeners() {
        Function function = unit.entry(entryOf.Public, "deregisterComponentListeners()");

        Component comp = (Component) getComponent();
        Component layoutComp = (Component) getLayoutComponent();
        if (comp != null) {
            if (keyListener != null) {
                comp.removeKeyListener(keyListener);
            }
            if (mouseListener != null) {
                comp.removeMouseListener(mouseListener);
            }

            Component parentComp = comp.getParent();
            if (parentComp != null) {
                parentComp.removeMouseListener(mouseListener);
                parentComp.removeKeyListener(keyListener);
            }

            if (layoutComp != null && comp != layoutComp) {
                if (keyListener != null) {
                    layoutComp.removeKeyListener(keyListener);
                }
                if (mouseListener != null) {
                    layoutComp.removeMouseListener(mouseListener);
                }
            }

            keyListener = null;
            mouseListener = null;
        }

        function.exit();
    }

    /**
     * Renders the component on the EventDispatchThread.
     */
    public final void render() {
        // Runs renderComponent directly on the dispatch thread or queues it there from any other
        // thread.
        Function function = unit.entry(entryOf.Public, "render()");

        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    renderComponent();
                }
            });
        } else {
            renderComponent();
        }

        function.exit();
    }

    /**
     * Empty hook; subclasses draw their content here, always on the dispatch thread when reached
     * through render.
     */
    public void renderComponent() {
        Function function = unit.entry(entryOf.Public, "renderComponent()");

        function.exit();
    }

    /**
     * Children are laid out first when asked, then the context is told this adapter is laid out.
     */
    public void layout(boolean layoutChildren) {
        Function function = unit.entry(entryOf.Public, "layout(boolean)");

        if (layoutChildren) {
            layoutChildren();
        }

        Context context = getContext();
        if (context != null) {
            context.adapterLayedout(this);
        }

        function.exit();
    }

    /**
     * Each child must be a PresentationAdapter and is laid out together with its own children, so
     * the whole subtree is handled.
     */
    public void layoutChildren() {
        Function function = unit.entry(entryOf.Public, "layoutChildren()");

        Enumeration adapters = getAdapters();
        if (adapters != null) {
            while (adapters.hasMoreElements()) {
                ((PresentationAdapter) adapters.nextElement()).layout(true);
            }
        }

        function.exit();
    }

    /**
     * Invalidates, validates and repaints the layout component on the dispatch thread; without a
     * layout component nothing happens.
     */
    public void repaintComponent() {
        final Component comp = (Component) getLayoutComponent();
        if (comp != null) {
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        comp.invalidate();
                        comp.validate();
                        comp.repaint();
                    }
                });
            } else {
                comp.invalidate();
                comp.validate();
                comp.repaint();
            }
        }
    }

    /**
     * A null location throws; the world position goes through DeviceMap before being applied to
     * the layout component.
     */
    public void setPosition(Point location) {
        Function function = unit.entry(entryOf.Public, "setPosition(Point)");

        if (location == null) {
            throw new NullPointerException();
        }

        Component layoutComp;
        if ((layoutComp = (Component) getLayoutComponent()) != null) {
            layoutComp.setLocation(DeviceMap.worldToDevice(location));
        }

        function.exit();
    }

    /**
     * Name comes from the argument, else from a non-empty component name; description comes from
     * the argument, else from any non-null component name, even an empty one.
     */
    public void setAccessibilityInfo(JComponent comp, String name, String description) {
        Function function = null;
        AccessibleContext accContext = comp.getAccessibleContext();

        if (name != null && !name.equals("")) {
            accContext.setAccessibleName(name);
        } else if (comp.getName() != null && !comp.getName().equals("")) {
            accContext.setAccessibleName(comp.getName());
        } else if (function != null && function.isTracing(classOf.Error)) {
            function.print("Couldn't set accessible name for JComponent: " + comp.toString());
        }

        if (description != null && !description.equals("")) {
            accContext.setAccessibleDescription(description);
        } else if (comp.getName() != null) {
            accContext.setAccessibleDescription(comp.getName());
        } else if (function != null && function.isTracing(classOf.Error)) {
            function.print("Couldn't set accessible description for JComponent: " + comp.toString());
        }
    }

    /**
     * Labels a scroll bar by orientation and its arrow buttons by direction: north and west arrows
     * decrease the value, any other direction increases it.
     */
    public void setAccessibilityInfoForScrollBar(JScrollBar scrollBar) {
        String name;
        if (scrollBar.getOrientation() == JScrollBar.VERTICAL) {
            name = msgBundle.getString("ACC_VERTICAL_SCROLLBAR");
        } else {
            name = msgBundle.getString("ACC_HORIZONTAL_SCROLLBAR");
        }
        setAccessibilityInfo(scrollBar, name, msgBundle.getString("ACC_USE_ARROW_KEYS"));

        Component[] children = scrollBar.getComponents();
        for (int i = 0; i < children.length; i++) {
            Component child = children[i];
            if (child instanceof BasicArrowButton) {
                BasicArrowButton arrowButton = (BasicArrowButton) child;
                int direction = arrowButton.getDirection();
                String buttonName;
                String buttonDescription;
                if (direction != SwingConstants.NORTH && direction != SwingConstants.WEST) {
                    buttonName = msgBundle.getString("ACC_INCREASE_SCROLL_BUTTON");
                    buttonDescription = msgBundle.getString("ACC_INCREASE_SCROLL_VALUE");
                } else {
                    buttonName = msgBundle.getString("ACC_DECREASE_SCROLL_BUTTON");
                    buttonDescription = msgBundle.getString("ACC_DECREASE_SCROLL_VALUE");
                }
                setAccessibilityInfo(arrowButton, buttonName, buttonDescription);
            }
        }
    }

    /**
     * A null size throws; the size is converted by DeviceMap before it is applied to the layout
     * component.
     */
    public void setSize(Dimension size) {
        Function function = unit.entry(entryOf.Public, "setSize(Dimension)");

        if (size == null) {
            throw new NullPointerException();
        }

        Component layoutComp;
        if ((layoutComp = (Component) getLayoutComponent()) != null) {
            layoutComp.setSize(DeviceMap.worldToDevice(size));
        }

        function.exit();
    }

    /**
     * Adds a child adapter: it leaves its old parent's list, its layout component joins this
     * container, it is appended to the list and re-parented. A null adapter throws
     * IllegalArgumentException; any later failure is only traced and may leave the steps half
     * done.
     */
    public void addAdapter(Adapter adapter) {
        Function function = unit.entry(entryOf.Public, "addAdapter(Adapter)");

        if (adapter == null) {
            throw new IllegalArgumentException();
        }

        if (container == null) {
            container = new PBasedList();
        }

        try {
            // detach the adapter from its previous parent
            PresentationAdapter oldParent = (PresentationAdapter) adapter.getParent();
            // The old parent must be a PresentationAdapter; count keeps the removal from touching
            // lists that do not hold the adapter.
            if (oldParent != null && oldParent.container.count(adapter) > 0) {
                oldParent.container.remove(adapter);
            }

            addComponent(adapter);
            container.add(adapter);
            adapter.setParent(this);
        } catch (Exception e) {
            if (function.isTracing(classOf.Error)) {
                function.print("EXCEPTION: UnknownException --> adding component e: " + e.toString());
                function.print("EXCEPTION: ParentAdapter: " + toString());
                function.print("EXCEPTION: Adapter to add: " + adapter.toString());
            }
        }

        function.exit();
    }

    /**
     * A null adapter throws NullPointerException here, unlike the single-argument form;
     * constraints are stored first so addComponent uses them.
     */
    public void addAdapter(Adapter adapter, Object constraints) {
        Function function = unit.entry(entryOf.Public, "addAdapter(Adapter,Object)");

        if (adapter == null) {
            throw new NullPointerException();
        }

        ((PresentationAdapter) adapter).setLayoutConstraints(constraints);
        addAdapter(adapter);

        function.exit();
    }

    /**
     * Adds the child's layout component to this adapter's container component, with the child's
     * constraints when set; nothing happens without a container component.
     */
    public void addComponent(Adapter adapter) {
        Function function = unit.entry(entryOf.Public, "addComponent(Adapter)");

        Container containerComp = (Container) getContainerComponent();
        if (containerComp != null) {
            Object constraints = ((PresentationAdapter) adapter).getLayoutConstraints();
            if (constraints != null) {
                containerComp.add((Component) ((PresentationAdapter) adapter).getLayoutComponent(), constraints);
            } else {
                containerComp.add((Component) ((PresentationAdapter) adapter).getLayoutComponent());
            }
        }

        function.exit();
    }

    /**
     * A null adapter throws; the parent is cleared only if the adapter was actually in this list.
     */
    public void removeAdapter(Adapter adapter) {
        Function function = unit.entry(entryOf.Public, "removeAdapter(Adapter)");

        if (adapter == null) {
            throw new NullPointerException();
        }

        removeComponent(adapter);

        if (container != null && container.remove(adapter) > 0) {
            ((PresentationAdapter) adapter).setParent(null);
        }

        function.exit();
    }

    /**
     * The base version removes nothing from the Swing container; removeComponent(Component) is the
     * variant that does.
     */
    public void removeComponent(Adapter adapter) {
        Function function = unit.entry(entryOf.Public, "removeComponent(Adapter)");

        function.exit();
    }

    /**
     * Removes a Swing component from this adapter's component, which must be a Container.
     */
    public void removeComponent(Component comp) {
        ((Container) getComponent()).remove(comp);
    }

    /**
     * Base adapters ignore child selection and refuse to close.
     */
    public void selectAdapter(Adapter adapter) {
    }

    public boolean closeAdapter() {
        return false;
    }

    /**
     * Releases this adapter's resources after the superclass cleanup: its own find dialog, its
     * input dispatcher and listeners. Because the popup definition and dispatcher are static,
     * cleaning up any adapter drops them for all; popupRequested recreates them on demand.
     * Children are not cleaned, only forgotten.
     */
    public void cleanup() {
        Function function = unit.entry(entryOf.Public, "cleanup()");

        super.cleanup();

        if (findDialog != null && findDialog.getAdapter() == this) {
            findDialog.end();
            findDialog = null;
        }

        if (adapterInputDispatcher != null) {
            adapterInputDispatcher.removeAllListeners();
            adapterInputDispatcher = null;
        }

        if (popupDispatcher != null) {
            popupDispatcher.removeListener();
            popupDispatcher.clear();
            popupDispatcher = null;
        }

        if (popupDef != null) {
            popupDef.clear();
            popupDef = null;
        }

        container = null;
        mouseListener = null;
        keyListener = null;
        workspace = null;
        popup = null;

        function.exit();
    }

    /**
     * Calls cleanup on each ActionAdapter in the vector; the first exception is traced and stops
     * the remaining ones.
     */
    public void cleanupActionAdapters(Vector actions) {
        Function function = unit.entry(entryOf.Public, "cleanupActionAdapters()");

        if (actions != null) {
            try {
                int count = actions.size();
                for (int i = 0; i < count; i++) {
                    ((ActionAdapter) actions.elementAt(i)).cleanup();
                }
            } catch (Exception e) {
                if (function.isTracing(classOf.Error)) {
                    function.print("EXCEPTION Cleaning up ActionAdapter List: --> " + e.toString());
                }
            }
        }

        function.exit();
    }

    /**
     * Removes each child through removeAdapter, which also clears its parent.
     */
    public void removeAllAdapters() {
        Function function = unit.entry(entryOf.Public, "removeAllAdapters()");

        Enumeration adapters = getAdapters();
        if (adapters != null) {
            while (adapters.hasMoreElements()) {
                removeAdapter((Adapter) adapters.nextElement());
            }
        }

        function.exit();
    }

    /**
     * Each child is removed before end() is called on it.
     */
    public void removeAndEndAllAdapters() {
        Function function = unit.entry(entryOf.Public, "removeAndEndAllAdapters()");

        Enumeration adapters = getAdapters();
        if (adapters != null) {
            while (adapters.hasMoreElements()) {
                Adapter child = (Adapter) adapters.nextElement();
                removeAdapter(child);
                child.end();
            }
        }

        function.exit();
    }

    /**
     * Builds a fresh Hashtable per call with the root window under "-18007", the workspace, the
     * user, this adapter under "-4301" and any "-4302" cursor info. Hashtable rejects null values,
     * hence each check.
     */
    public Hashtable getActionContext() {
        Function function = unit.entry(entryOf.Public, "getActionContext()");

        Hashtable ctxt = new Hashtable();

        Component root = SwingUtilities.getRoot((Component) getComponent());
        if (root != null) {
            ctxt.put("-18007", root);
        }

        if (getWorkspace() != null) {
            ctxt.put("WORKSPACE", getWorkspace());
        }

        if (UserManager.getCurrentUser() != null) {
            ctxt.put("USER", UserManager.getCurrentUser());
        }

        ctxt.put("-4301", this);

        Object cursorInfo = getProperty("-4302");
        if (cursorInfo != null) {
            ctxt.put("-4302", cursorInfo);
        }

        return (Hashtable) function.exitFunction(ctxt);
    }

    /**
     * Uses the workspace model context to choose the anchor's target link.
     */
    public void createLinkAnchor(String anchorName) {
        Function function = unit.entry(entryOf.Private, "createLinkAnchor( String)");

        createLinkAnchor(null, anchorName);

        function.exit();
    }

    /**
     * Stores an anchor pointing at the first available link's "-2079" id, with "-3010" and "-3011"
     * set to true, without marking the workspace changed. With no available link the anchor has no
     * "-10108", so linkFromLinkAnchor opens the popup instead. A null name stores nothing.
     */
    public void createLinkAnchor(PropertyContextPool currContext, String anchorName) {
        Function function = unit.entry(entryOf.Private, "createLinkAnchor( PropertyContextPool, String)");

        if (anchorName != null) {
            PropertySet anchor = new PropertySet();
            PBased firstLink;
            if (currContext != null) {
                firstLink = getFirstAvailableLink(currContext, false);
            } else {
                firstLink = getFirstAvailableLink(false);
            }

            if (firstLink != null) {
                anchor.putProperty("-10108", firstLink.getProperty("-2079"));
            }
            anchor.putProperty("-3010", true);
            anchor.putProperty("-3011", true);
            putLinkAnchor(anchorName, anchor, false);
        }

        function.exit();
    }

    /**
     * Like createLinkAnchor but takes the first link in list order, available or not.
     */
    public void createLinkAnchorUsingFirstLink(String anchorName) {
        Function function = unit.entry(entryOf.Private, "createLinkAnchorUsingFirstLink(String)");

        if (anchorName != null) {
            PropertySet anchor = new PropertySet();
            PBased firstLink = null;
            if (workspace != null) {
                PBasedList pList = workspace.getLinks();
                if (pList != null && !pList.isEmpty()) {
                    firstLink = (PBased) pList.elements().nextElement();
                }
            }

            if (firstLink != null) {
                anchor.putProperty("-10108", firstLink.getProperty("-2079"));
            }
            anchor.putProperty("-3010", true);
            anchor.putProperty("-3011", true);
            putLinkAnchor(anchorName, anchor, false);
        }

        function.exit();
    }

    /**
     * Anchors live in the state's "-10109" set, keyed by name and created on first use; a null
     * name stores nothing. markChanged flags the workspace as changed. getState must not return
     * null.
     */
    public void putLinkAnchor(String anchorName, PBased anchor, boolean markChanged) {
        Function function = unit.entry(entryOf.Public, "putLinkAnchor(String,PBased)");

        PropertySet anchors = (PropertySet) getState().getProperty("-10109");
        if (anchors == null) {
            anchors = new PropertySet();
        }

        if (anchorName != null) {
            anchors.putProperty(anchorName, anchor);
            getState().putProperty("-10109", anchors);

            if (markChanged) {
                Workspace workspace = getWorkspace();
                if (workspace != null) {
                    workspace.setWorkspaceChanged(true);
                }
            }
        }

        function.exit();
    }

    /**
     * Returns null for a null name or when no anchors have been stored.
     */
    public PBased getLinkAnchor(String anchorName) {
        Function function = unit.entry(entryOf.Public, "getLinkAnchor(String)");

        PBased anchor = null;
        PropertySet anchors = (PropertySet) getState().getProperty("-10109");
        if (anchors != null && anchorName != null) {
            anchor = (PBased) anchors.getProperty(anchorName);
        }

        return (PBased) function.exitFunction(anchor);
    }

    /**
     * Removal does not mark the workspace as changed.
     */
    public void removeLinkAnchor(String anchorName) {
        Function function = unit.entry(entryOf.Public, "removeLinkAnchor(String)");

        PropertySet anchors = (PropertySet) getState().getProperty("-10109");
        if (anchors != null) {
            anchors.removeProperty(anchorName);
        }

        function.exit();
    }

    /**
     * Finds the child whose component or layout component is, by identity, the given object; null
     * when none matches or there are no children.
     */
    public Adapter getAdapter(Object comp) {
        Function function = unit.entry(entryOf.Public, "getAdapter(Object)");

        Adapter found = null;
        Enumeration adapters = getAdapters();
        if (adapters != null) {
            while (adapters.hasMoreElements()) {
                Adapter child = (Adapter) adapters.nextElement();
                if (comp == child.getComponent() || comp == child.getLayoutComponent()) {
                    found = child;
                    break;
                }
            }
        }

        return (Adapter) function.exitFunction(found);
    }

    /**
     * Returns a fresh enumeration of the children, or null when no child has ever been added; with
     * detail tracing the children are listed first.
     */
    public Enumeration getAdapters() {
        Function function = unit.entry(entryOf.Public, "getAdapters()");

        Enumeration adapters = null;
        if (container != null) {
            if (function.isTracing(classOf.Detail)) {
                Enumeration contained = container.elements();
                while (contained.hasMoreElements()) {
                    Adapter child = (Adapter) contained.nextElement();
                    function.print("PresentationAdapter " + adapterID + " contains Adapter " + child.adapterID);
                }
            }
            adapters = container.elements();
        }

        return (Enumeration) function.exitFunction(adapters);
    }

    /**
     * False in the base class, so justDroppedOnWorkspace never shows the first-drop prompt here.
     */
    public boolean getAttributesOnFirstDrop() {
        return false;
    }

    /**
     * Edit sheet class names come from the adapter type's "-4010" property and may be null.
     */
    protected String[] getEditSheets(AdapterType type) {
        return (String[]) type.getProperty("-4010");
    }

    /**
     * Describes the edit UI: a PresentationEditAdapter holding a TabbedAdapter under "-4001" with
     * one sheet per edit sheet class of this adapter's type. Sheets keep their array order as
     * "-4003" index and only the first gets "-3006" true. A non-empty window name is copied into
     * every property set. The type is looked up by "-1021", defaulting to the class name.
     */
    public EditDefinition getEditDefinition() {
        Function function = unit.entry(entryOf.Public, "getEditDefinition()");

        String windowName = getCNPWindowName();
        boolean hasWindowName = true;
        if (windowName == null || windowName.length() == 0) {
            hasWindowName = false;
        }

        EditDefinition editDef = new EditDefinition();
        editDef.putProperty("-1021", "candle.fw.pres.adapters.PresentationEditAdapter");
        editDef.putProperty("-1021A", "kfw.PresentationEditAdapter");
        PropertySet editProps = new PropertySet();
        if (hasWindowName) {
            editProps.putProperty("-20002", windowName);
        }
        editDef.putProperty("-1029", editProps);

        PBasedList tabs = new PBasedList();
        tabs.putProperty("-1021", "candle.fw.pres.adapters.TabbedAdapter");
        tabs.putProperty("-1021A", "kfw.TabbedAdapter");
        PropertySet tabProps = new PropertySet();
        if (hasWindowName) {
            tabProps.putProperty("-20002", windowName);
        }
        tabs.putProperty("-1029", tabProps);
        editDef.putProperty("-4001", tabs);

        AdapterType adapterType = AdapterTypeTable.getAdapterType((String) getProperty("-1021", getClass()
                .getName()));
        if (adapterType != null) {
            String[] editSheets = getEditSheets(adapterType);
            if (editSheets != null && editSheets.length > 0) {
                for (int i = 0; i < editSheets.length; i++) {
                    PropertySet sheet = new PropertySet();
                    sheet.putProperty("-1021", editSheets[i]);
                    sheet.putProperty("-4003", i);
                    PropertySet sheetProps = new PropertySet();
                    if (hasWindowName) {
                        sheetProps.putProperty("-20002", windowName);
                    }
                    sheet.putProperty("-1029", sheetProps);
                    // the first sheet is the selected one
                    if (i == 0) {
                        sheetProps.putProperty("-3006", true);
                    }
                    tabs.add(sheet);
                }
            }
        }

        return (EditDefinition) function.exitFunction(editDef);
    }

    /**
     * Empty hook run on every left-button click.
     */
    public void enableToolBarActionsRequested(MouseEvent e) {
    }

    /**
     * Every handler returns at once when the server is unavailable, so no dispatch, focus change
     * or popup happens then.
     */
    public class AdapterMouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            Function function = unit.entry(entryOf.Public, "mouseClicked(MouseEvent)");

            // test if the server is available
            if (!SystemStateMgr.isServerAvailable()) {
                return;
            }

            AdapterInputEvent event = new AdapterInputEvent(PresentationAdapter.this, e);

            if (SwingUtilities.isLeftMouseButton(e)) {
                enableToolBarActions(e);
                // Only click counts 1 and 2 dispatch; a triple click dispatches nothing but still
                // reaches the popup check.
                switch (e.getClickCount()) {
                case 1:
                    leftMouseClick(event);
                    break;

                case 2:
                    leftMouseDoubleClick(event);
                    break;
                }
            } else if (SwingUtilities.isRightMouseButton(e)) {
                switch (e.getClickCount()) {
                case 1:
                    rightMouseClick(event);
                    break;

                case 2:
                    rightMouseDoubleClick(event);
                    break;
                }
            }
            // The popup trigger is checked on click, press and release, because platforms differ
            // in which mouse event reports it.
            checkPopupTrigger(e, event);
            function.exit();
        }

        public void mousePressed(MouseEvent e) {
            Function function = unit.entry(entryOf.Public, "mousePressed()");

            // test if the server is available
            if (!SystemStateMgr.isServerAvailable()) {
                return;
            }

            AdapterInputEvent event = new AdapterInputEvent(PresentationAdapter.this, e);

            if (SwingUtilities.isLeftMouseButton(e)) {
                try {
                    Component comp = (Component) getComponent();

                    // In a split pane the child under the mouse gets the focus; any failure while
                    // asking for focus is dropped.
                    if (comp instanceof TivoliSplitPane) {
                        comp = comp.getComponentAt(e.getPoint());
                    }
                    comp.requestFocus();
                } catch (Exception ex) {
                }
                leftMousePressed(event);
            }

            if (SwingUtilities.isRightMouseButton(e)) {
                rightMousePressed(event);
            }

            // Any press, left, right or synthetic, clears the workspace selection held for this
            // adapter.
            Workspace ws = getWorkspace();
            if (ws != null) {
                ws.clearCurrentSelection(PresentationAdapter.this);
            }

            // The current workspace, context and adapter are registered before the popup check, so
            // popup building sees them.
            captureCurrentContext(e);

            try {
                event = new AdapterInputEvent(PresentationAdapter.this, e);
                checkPopupTrigger(e, event);
            } catch (Exception ex) {
                if (function.isTracing(classOf.Error)) {
                    function.print("EXCEPTION: While checking PopupTrigger: " + ex.toString());
                }
            }

            function.exit();
        }

        public void enableToolBarActions(MouseEvent e) {
            enableToolBarActionsRequested(e);
        }

        public void mouseReleased(MouseEvent e) {
            Function function = unit.entry(entryOf.Public, "mouseReleased(MouseEvent)");

            // test if the server is available
            if (!SystemStateMgr.isServerAvailable()) {
                return;
            }

            // clicks during a workspace switch are counted and ignored up to a maximum
            if (CNPClientMgr.isWorkspaceSwitchInProgress(getAppContext())) {
                if (function.isTracing(classOf.Detail)) {
                    function.print("Mouse click in " + getClass().getName() + " " + adapterID
                            + " while WorkspaceSwitch InProgress");
                }

                if (!incrementAndTestRogueMouseClickCount()) {
                    if (function.isTracing(classOf.Detail)) {
                        function.print("Mouse click ignored");
                    }
                    // has not exceeded the maximum click count so ignore click
                    function.exit();
                    return;
                }
                if (function.isTracing(classOf.Error)) {
                    function.print("Warning: Resetting WorkspaceSwitch InProgress due to mouse override");
                }
                CNPClientMgr.setWorkspaceSwitchInProgress(appContext, false);
            } else {
                // all is well and the mouse click isn't rogue
                resetRogueMouseClickCount();
            }

            // Releases on a missing, hidden or not-showing component are skipped, including their
            // popup check.
            Component co = e.getComponent();

            // only process the event if the component is visible and showing
            if (co != null) {
                if (co.isVisible() == true) {
                    if (co.isShowing() == true) {
                        AdapterInputEvent event = new AdapterInputEvent(PresentationAdapter.this, e);

                        if (SwingUtilities.isLeftMouseButton(e)) {
                            leftMouseReleased(event);
                        }

                        if (SwingUtilities.isRightMouseButton(e)) {
                            rightMouseReleased(event);
                        }

                        try {
                            checkPopupTrigger(e, event);
                        } catch (Exception ex) {
                            if (function.isTracing(classOf.Error)) {
                                function.print("EXCEPTION: While checking PopupTrigger: " + ex.toString());
                            }
                        }
                    }

                    else {
                        if (function.isTracing(classOf.Detail)) {
                            function.print("Component in MouseEvent is not showing. Skipping");
                        }
                    }
                }

                else {
                    if (function.isTracing(classOf.Detail)) {
                        function.print("Component in MouseEvent is not set visible. Skipping");
                    }
                }
            }

            else {
                if (function.isTracing(classOf.Detail)) {
                    function.print("Component in MouseEvent is null. Skipping");
                }
            }

            function.exit();
        }

        /**
         * Opens the popup only for a trigger event, and only when no popup is showing or the
         * shared definition is empty; the AWT event becomes the context when none is set.
         */
        public void checkPopupTrigger(MouseEvent e, AdapterInputEvent aiev) {
            Function function = unit.entry(entryOf.Public, "checkPopupTrigger()");

            if ((e != null) && (aiev != null) && e.isPopupTrigger()) {
                if (!popupRequestIsActive || (popupDef != null && popupDef.size() == 0)) {
                    // make sure the event carries a context before requesting the popup
                    if (aiev.getContext() == null) {
                        aiev.setContext(e);
                    }
                    popupRequested(aiev);
                }
            }
            function.exit();
        }
    }

    /**
     * Handles Enter, Escape and Ctrl+F only; Ctrl+Enter is treated as Enter because Enter is
     * tested first.
     */
    public class AdapterKeyListener extends KeyAdapter {
        public void keyPressed(KeyEvent e) {
            Function function = unit.entry(entryOf.Public, "KeyPressed(KeyEvent)");

            AdapterInputEvent event = new AdapterInputEvent(PresentationAdapter.this, e);

            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                enterKeyPress(event);
            } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                escapeKeyPress(event);
            } else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_F) {
                ctrlFKeyPress();
            }

            function.exit();

        }
    }

    /**
     * Creates a heavyweight popup, stores it in the shared popup field and returns it. Its
     * listener sets the active flag when the menu shows and, on hide or cancel, clears the flag,
     * removes itself and empties the shared definition.
     */
    @SuppressWarnings("serial")
	private JPopupMenu makePopupMenu() {
        Function function = unit.entry(entryOf.Private, "makePopupMenu()");

        popup = new JPopupMenu();

        popup.setLightWeightPopupEnabled(false);

        popup.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                popupRequestIsActive = true;
                if (popup != null) {
                    UIFeedbackMgr.setForegroundBusy(popup, false, false, false);
                }
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                popupRequestIsActive = false;
                if (popup != null) {
                    popup.removePopupMenuListener(this);
                }
                if (popupDef != null) {
                    popupDef.clear();
                }
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
                popupRequestIsActive = false;
                if (popup != null) {
                    popup.removePopupMenuListener(this);
                }
                if (popupDef != null) {
                    popupDef.clear();
                }
            }
        });

        return (JPopupMenu) function.exitFunction(popup);
    }

    /**
     * Reads and writes the static flag shared by all adapters.
     */
    public boolean popupRequestIsActive() {
        return popupRequestIsActive;
    }

    public void setPopupRequestIsActive(boolean flag) {
        popupRequestIsActive = flag;
    }

    /**
     * Per-instance switch; false makes popupRequested show only the placeholder item.
     */
    protected boolean popupEnabled = true;

    public boolean isPopupEnabled() {
        return popupEnabled;
    }

    public void setPopupEnabled(boolean flag) {
        popupEnabled = flag;
    }

    /**
     * Default allows every action; buildAppendedMenu asks it for VIEW_REMOVE on this adapter and,
     * for navigators, on the parent.
     */
    public boolean shouldActionBeEnabled(int toolBarAction) {
        return true;
    }

    /**
     * Walks up the parents to the nearest SplitterAdapter and hands it the event later on the
     * dispatch thread; without one the event is dropped.
     */
    private void forwardSplitAction(ActionAdapterEvent evt) {
        boolean found = false;
        Adapter curAdapter = this.getParent();

        while (!found && curAdapter != null) {
            if (curAdapter instanceof SplitterAdapter) {
                found = true;
            } else {
                curAdapter = curAdapter.getParent();
            }
        }

        if (found == true) {
            final SplitterAdapter adapter = (SplitterAdapter) curAdapter;

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    adapter.actionPerformed(evt);
                }
            });
        }
    }

    /**
     * Appends when position equals the size, otherwise inserts there: size 3 and position 3 add at
     * the end, position 1 inserts before the second item; returns the new submenu.
     */
    private MenuDefinition addMenuItem(MenuDefinition def, int position, String key) {
        if (def.size() == position) {
            def = def.addMenu(key);
        } else {
            def = def.insertMenu(position, key);
        }
        return def;
    }

    /**
     * Same append-or-insert rule for an existing submenu definition.
     */
    private void addMenuItem(MenuDefinition def, int position, MenuDefinition item) {
        if (def.size() == position) {
            def.addMenu(item);
        } else {
            def.insertMenu(position, item);
        }
    }

    /**
     * Same rule for an action id.
     */
    private void addActionItem(MenuDefinition def, int position, int action) {
        if (def.size() == position) {
            def.addAction(action);
        } else {
            def.insertAction(position, action);
        }
    }

    /**
     * Same rule for a separator.
     */
    private void addSeparatorItem(MenuDefinition def, int position) {
        if (def.size() == position) {
            def.addSeparator();
        } else {
            def.insertSeparator(position);
        }
    }
}
