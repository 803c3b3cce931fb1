package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.fw.pres.Adapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.EditListener;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.ITopologyMultipleProviders;
import candle.fw.pres.adapters.topo.TopologyBasedProduct;
import candle.fw.pres.adapters.topo.TopologyManager;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Utility;

import com.ibm.ps.reuse.coll.RuComparators;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Modal dialog that lets the user choose which topology provider to use
 * for creating a view of the currently selected model. The providers are
 * gathered from the products registered with the {@link TopologyManager}.
 * After the dialog closes, {@link #getProvider} returns the chosen
 * provider (null if none was chosen).
 */

public class TopologyProviderDialog extends JDialog {
    private static final Unit unit= new Unit(TopologyProviderDialog.class, "1.4");

    private static final String C= FW_Globals.IBMCopyright;

    private final Adapter   parentAdapter_;
    private JTable          providers_;
    private EditButtonPanel editButtons_;

    // provider chosen by the user or selected automatically
    private ITopologyMultipleProviders.Provider result_;

    private static final String ESC_ID= "ESCAPE";

    /**
     * @param parent The immediate parent of this dialog.
     */
    public TopologyProviderDialog(Adapter parent) {
        // The parent adapter's container component is cast to Container to find the owning frame;
        // the final true makes the dialog modal, so showing it blocks the caller until it closes.
        super(WindowAdapter.getFrame((Container) parent.getContainerComponent()),
              TopologyAdapter.nls("KFWtvP01"), true);
        final Function fcn= unit.entry(entryOf.Public, "TopologyProviderDialog");

        parentAdapter_= parent;

        final JPanel box= new JPanel(new BorderLayout());
        getContentPane().add(box);
        // Escape is bound at window level so it closes the dialog wherever focus is, not only when
        // the table has it.
        escKeyMonitor(getRootPane(), JComponent.WHEN_IN_FOCUSED_WINDOW);
        box.add(generateClientArea(), BorderLayout.CENTER);
        box.add(generateButtonArea(), BorderLayout.SOUTH);

        // Closing with the window frame disposes without setting result_, so getProvider then
        // returns null just as for cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // find providers in a separate thread; the dialog is updated on the
        // event thread once accumulation has finished...
        new Thread(new AccumulateProviders()).start();
        fcn.exit();
    }

    /**************************************************************************
     *
     * Binds the escape key in the given component's input map to an action
     * that closes this dialog. <p>
     *
     */
    private static final KeyStroke ESC_KS= KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
    private final void escKeyMonitor(JComponent comp, int whenType) {
        final AbstractAction aa= new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                cancelDialog();
            }
        };
        // The input map links the keystroke to ESC_ID and the action map links ESC_ID to the
        // action; both entries are needed, and reusing the same id on every component is what lets
        // one helper serve both the root pane and the table.
        comp.getInputMap(whenType).put(ESC_KS, ESC_ID);
        comp.getActionMap().put(ESC_ID, aa);
    }

    /**
     * @return The provider selected. Will be null if none selected.
     */
    public ITopologyMultipleProviders.Provider getProvider() {
        // Returns whatever result_ holds when called; it is set only by the select button or by
        // the single-provider case, and stays null otherwise.
        return (ITopologyMultipleProviders.Provider) unit.entry(entryOf.Public, "getProvider()").exitFunction(result_);
    }

    /**
     * @return The top of the client area of this dialog.
     */
    private JComponent generateClientArea() {
        final Function fcn= unit.entry(entryOf.Public, "generateClientArea()");
        // Preferred size is 500 by 120 for each scroll pane; the minimum is a quarter of the width
        // and half the height, 125 by 60.
        final int w= 500, h= 120, w2= w / 4, h2= h / 2;

        final JEditorPane editor= new JEditorPane("text/html", TopologyAdapter.nls("KFWtvP02"));
        editor.setEditable(false);
        editor.setFocusable(false);
        editor.setBackground(SystemColor.control);
        final JScrollPane sp1= new JScrollPane(editor);
        sp1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        sp1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        final Dimension d1= new Dimension(w, h);
        final Dimension d2= new Dimension(w2, h2);
        sp1.setPreferredSize(d1);
        sp1.setMinimumSize(d2);

        providers_= new JTable(makeModel());
        providers_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        providers_.setRowSelectionAllowed(true);
        final JScrollPane sp= new JScrollPane(providers_);
        sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        final Dimension d3= new Dimension(w, h);
        final Dimension d4= new Dimension(w2, h2);
        sp.setPreferredSize(d3);
        sp.setMinimumSize(d4);
        // The table consumes some keys itself, so Escape is also bound while focus is inside the
        // table to keep it closing the dialog.
        escKeyMonitor(providers_, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        final Box contents= Box.createVerticalBox();
        contents.add(sp1);
        contents.add(Box.createVerticalStrut(8));
        contents.add(sp);
        fcn.exit();
        return contents;
    }

    /**
     * @return Empty and initial model to use for providers table.
     */
    private Model makeModel() {
        final Model model= new Model();
        final ITopologyMultipleProviders.ProviderList list= new ITopologyMultipleProviders.ProviderList();
        // Placeholder row shown until accumulation finishes; its null product and empty strings
        // mean it must never become result_, which is why the select button starts disabled.
        list.add(new ITopologyMultipleProviders.Provider(null, "", TopologyAdapter.nls("KFWtvP02a"), ""));
        model.setProviders(list);
        return model;
    }

    /**
     * @return The button area of this dialog. Basically a
     *         {@link EditButtonPanel} configured to have
     *         <i>select</i> and <i>cancel</i> buttons.
     */
    private Component generateButtonArea() {
        final Function fcn= unit.entry(entryOf.Public, "generateButtonArea()");

        // Button index 1 is used below as the select button, both as the root pane default button
        // and for enabling.
        editButtons_= new EditButtonPanel(3);
        // Select stays disabled until the table has real providers and a selected row; otherwise
        // the placeholder row could be chosen.
        enableSelectButton(false);
        final JRootPane rp= getRootPane();
        rp.setDefaultButton(editButtons_.getButton(1));
        editButtons_.addEditListener(new EditListener() {
            public void editOK(EditEvent ee) {
                useSelectedProvider();
            }

            public void editCancel(EditEvent ee) {
                cancelDialog();
            }

            // handle remaining events...
            public void editAction(EditEvent ee) {}
            public void editApply(EditEvent ee) {}
            public void editClose(EditEvent ee) {}
            public void editDefault(EditEvent ee) {}
            public void editGroup(EditEvent ee) {}
            public void editHelp(EditEvent ee) {}
            public void editReset(EditEvent ee) {}
            public void editTest(EditEvent ee) {}
        });
        fcn.exit();
        return editButtons_.getComponent();
    }

    /**
     * Enables/disables the select button. Use when selection table
     * contains no row that is currently selected or when
     * no selection table exists at all.
     */
    private final void enableSelectButton(boolean on) {
        editButtons_.setEnabled(1, on);
    }

    /**
     * Method invoked when "select" button is pressed. At
     * this point the user is ready to choose a specific
     * provider to use. The selected
     * table row is used.
     */
    private final void useSelectedProvider() {
        final Function fcn= unit.entry(entryOf.Public, "selectButtonUsed");
        int row= providers_.getSelectedRow();
        // Only reached with the select button enabled, which the selection listener allows only
        // when getSelectedRow is not -1.
        result_= ((Model) providers_.getModel()).getProvider(row);
        cancelDialog();
        fcn.exitFunction(result_);
    }

    /**
     * Hides and disposes of this dialog.
     */
    private final void cancelDialog() {
        setVisible(false);
        dispose();
    }

    /**************************************************************************
     *
     * Refreshes table for selecting editing provider for topology node. Either
     * puts up an appropriate warning message, picks the only provider, or
     * prepares table for selection of available providers. <p>
     *
     * Runs on the AWT-EVENT thread.
     */
    private final void updateWithAccumulatedProviders(ITopologyMultipleProviders.ProviderList providers) {
        final Function fcn= unit.entry(entryOf.Private, "updateWithAccumulatedProviders");
        int              sz= providers.size();

        // Zero providers warns and closes, one is chosen without asking, and only two or more are
        // put in the table for the user.
        switch (sz) {
        case 0: Utility.showWarning(TopologyAdapter.msg("TOPO_NO_PROVIDER_ACCEPTS"));
                cancelDialog();
                break;
        // The dialog may already be visible when this runs; closing it here ends the modal wait
        // with result_ set.
        case 1: result_= providers.getProvider(0);
                cancelDialog();
                break;
        default:// install incoming providers as current model and let user decide
                ((Model) providers_.getModel()).setProviders(providers);
                // The listener is added only after the real list is installed, so selecting the
                // placeholder row never enables the select button.
                providers_.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent lse) {
                        enableSelectButton(providers_.getSelectedRow() != -1);
                    }
                });
                break;
        }
        fcn.exitFunction(providers);
    }

    /**************************************************************************
     *
     * Accumulates all providers offered by the products registered within the
     * {@link TopologyManager singleton} manager. Runs on a separate thread and
     * so <b>not</b> within the AWT-EVENT thread. Whatever was accumulated is
     * then handed to {@link #updateWithAccumulatedProviders} within the
     * AWT-EVENT thread.
     */
    final private class AccumulateProviders implements Runnable {
        /**
         * This list is filled on the worker thread and read on the event thread only after
         * invokeLater, so it must not be touched after the handoff.
         */
        private ITopologyMultipleProviders.ProviderList providers_= new ITopologyMultipleProviders.ProviderList();
        public final void run() {
            final Function fcn= unit.entry(entryOf.Public, "run");
            try {
                // RETRIEVE CONTEXT OF USER ACTION THAT TRIGGERED THIS DIALOG... (NODE MODEL BEING EXPANDED)
                final PBasedModel currModel= parentAdapter_.getNavigator().getSelectedModel();

                // EXTRACT ALL PRODUCTS ACCUMULATED BY THE MANAGER
                final Iterator iter= TopologyManager.getSingleton().getProducts();
                while (iter.hasNext()) {
                    final TopologyBasedProduct orig= (TopologyBasedProduct) iter.next();
                    // NOTE: a product may offer multiple providers for a view creation...
                    if (orig instanceof ITopologyMultipleProviders) {
                        final ITopologyMultipleProviders mp= (ITopologyMultipleProviders) orig;
                        final ITopologyMultipleProviders.ProviderList list= mp.providersForViewCreation(parentAdapter_, currModel);
                        // A product with several providers contributes all it returns, and none if
                        // it declines the current model.
                        providers_.addAll(list);
                    }
                    else {
                        // ... does not provide more than one provider choice...
                        final TopologyBasedProduct prod= orig;
                        if (prod.acceptViewCreation(parentAdapter_, currModel)) {
                            // A plain product is wrapped as one provider, and only when it accepts
                            // view creation for the current model.
                            providers_.add(new ITopologyMultipleProviders.Provider(prod));
                        }
                    }
                }
            }
            catch (Exception e) {
                // An exception stops accumulation early but is only traced; whatever was gathered
                // so far is still sorted and shown.
                if (fcn.isTracing(classOf.Error)) {
                    fcn.print("Error while accumulating topology providers!\n\nProducts/providers accumulated: " + providers_);
                    fcn.print(e, true);
                }
            }
            finally {
                // REGARDLESS OF HOW ACCUMULATING PRODUCTS/PROVIDERS BEHAVED, SORT WHAT WAS CREATED FOR
                // AN IMMEDIATE USER PRESENTATION...
                Collections.sort(providers_, new RuComparators.Sortable(true, false));
                // NOW UPDATE THE CONTENTS OF THIS DIALOG WITHIN THE AWT EVENT THREAD...
                final Runnable proceed= new Runnable() {
                    public void run() {
                        updateWithAccumulatedProviders(providers_);
                    }
                };
                // Swing components may only be updated on the event thread, so the result is
                // posted there rather than applied directly.
                SwingUtilities.invokeLater(proceed);
            }
            // RETURN ANY PRODUCTS/PROVIDERS ACCUMULATED...
            fcn.exitFunction(providers_);
        }
    }

    /**************************************************************************
     *
     * Concrete model to use with this dialog. This model presents two
     * columns of information &mdash; the source and the human-readable
     * description of each available provider. Designed for dynamic
     * populating once its contents are known...
     */
    private static final class Model extends AbstractTableModel {
        private static final int COL_SOURCE= 0,
                                 COL_DESC=   1,
                                 TOTAL=      2;

        private ITopologyMultipleProviders.ProviderList list_;

        public final int getColumnCount() {
            return TOTAL;
        }

        public final int getRowCount() {
            // list_ is set in makeModel before the table is created, so it is never null when the
            // table asks for rows.
            return list_.size();
        }

        public final Object getValueAt(int row, int col) {
            final ITopologyMultipleProviders.Provider itn;
            final Object result;
            itn= getProvider(row);
            // Any column other than COL_SOURCE shows the description.
            result= ( (col == COL_SOURCE) ? itn.getSortString() : itn.getDescription() );
            return result;
        }

        public String getColumnName(int col) {
            final String result;
            result= ( (col == 0) ? BundleManager.getString("KFWtvP02b") : BundleManager.getString("MNSO_DESCTEXT") );
            return result;
        }

        ITopologyMultipleProviders.Provider getProvider(int row) {

            return list_.getProvider(row);
        }

        void setProviders(ITopologyMultipleProviders.ProviderList providers) {
            this.list_= providers;
            // A full data change is fired because the whole list is replaced, and row count and
            // contents may both differ.
            fireTableDataChanged(); // assume will be used as if new model...
        }
    }
}
