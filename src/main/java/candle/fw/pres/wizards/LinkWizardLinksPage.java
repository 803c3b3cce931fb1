/*
 * Lists the workspace's links in a five-column table so the user can choose links to modify (task
 * 1, one row) or delete (task 2, several rows). Each row is a LinkWrapper around a link object,
 * and the wrapper works out the link's availability in the workspace's model context once, when it
 * is built. Which links appear depends on the task, the current user's admin-mode permission and
 * the hide check box, and toggling the check box reloads the list. prepareFromModel restores the
 * model's earlier choice by matching objects, the Next button is enabled only while a row is
 * selected, and updateModel writes the selected link objects back to the model.
 */
package candle.fw.pres.wizards;

import candle.fw.FW_Globals;
import candle.fw.model.Link;
import candle.fw.model.PBased;
import candle.fw.model.UserManager;
import candle.fw.resources.KfwBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.MultiLineToolTip;
import candle.kjr.util.Colors;

import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * The page which allows the user to select a link to use from among a list of
 * defined choices.
 */
public class LinkWizardLinksPage extends WizardPage {

    static final private String IBMCopyright = FW_Globals.IBMCopyright;
    private Bundle _bundle = KfwBundle.getBundle();
    /**
     * Set inside the build block of prepareFromModel, so the controls are created once.
     */
    private boolean hasBeenConstructed = false;
    /**
     * Holds the title that getTitle last chose for task 1 or 2.
     */
    private String title;
    private JLabel textLabel;
    private ToolTipTable linksTable;
    private JCheckBox hideLinksCheckBox;
    private LinksTableModel linksTableModel;
    /**
     * LinkWrapper rows in table order; each load method replaces the whole list, and selected row
     * indexes index straight into it.
     */
    private List links;

    /**
     * Kept so the renderer can read the current width of the column it paints.
     */
    private TableColumnModel tcm;
    private Border focusBorder;
    private Border noFocusBorder;
    private Color fgText;
    private Color fgTextSel;
    private Color bgText;
    private Color bgTextSel;

    private static final int MAX_TIP_LENGTH = 64;

    /**
     * Construct the page in the context of the specified wizard.
     *
     * @param   wizard  The wizard.
     */
    public LinkWizardLinksPage(Wizard wizard) {

        super(wizard);

        // Starts empty so the table model can count rows before the first load.
        links = new ArrayList();

        // Borders and colors are read once and shared by every rendered cell; a focused, selected
        // cell gets the look-and-feel focus border, and every other cell gets an empty one-pixel
        // border.
        focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
        noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

        fgText = Colors.tableText();
        fgTextSel = Colors.tableSelectedText();
        bgText = Colors.tableBackground();
        bgTextSel = Colors.tableSelectedBackground();
    }

    /**
     * {@inheritDoc}
     */
    public String getTitle(Object o) {

        LinkWizardModel model = (LinkWizardModel) getWizard().getModel();

        // Task 1 is the modify flow and task 2 the delete flow, as the loaders chosen in
        // prepareFromModel show.
        if(model.getTask() == 1) {

            title = _bundle.getString("KFWlw_0006");
        }
        else if(model.getTask() == 2) {

            title = _bundle.getString("KFWlw_0007");
        }

        return(title);
    }

    /**
     * Initializes the GUI controls from the data in the model, building them
     * on first use.
     */
    public void prepareFromModel() {

        LinkWizardModel model = (LinkWizardModel) getWizard().getModel();

        // Only the first call builds the controls; everything after this block runs on each visit.
        if(hasBeenConstructed == false) {

            setLayout(new BorderLayout());

            // text at the top of the page
            textLabel = new JLabel();
            textLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
            add(textLabel, BorderLayout.NORTH);

            // a table showing available links
            linksTableModel = new LinksTableModel();
            linksTable = new ToolTipTable(linksTableModel);
            linksTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            linksTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent e) {

                    selectionChanged();
                }
            });
            JScrollPane iScroller = new JScrollPane(linksTable);
            add(iScroller, BorderLayout.CENTER);

            // install cell renderer on all columns
            MyTableCellRenderer myRenderer = new MyTableCellRenderer();
            tcm = linksTable.getColumnModel();
            int columnCount = tcm.getColumnCount();
            for(int i=0; i<columnCount; i++) {

                tcm.getColumn(i).setCellRenderer(myRenderer);
            }

            // check box at the bottom
            hideLinksCheckBox = new JCheckBox(_bundle.getString("KFWlw_0010"));
            // Starts selected, so by default only links available in the current context are
            // listed.
            hideLinksCheckBox.setSelected(true);
            hideLinksCheckBox.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {

                    hideLinksSelectionChanged();
                }
            });
            add(hideLinksCheckBox, BorderLayout.SOUTH);

            hasBeenConstructed = true;
        }

        // Task 1 allows one selected row and task 2 any number of rows; any other task throws
        // IllegalStateException.
        if(model.getTask() == 1) {

            textLabel.setText(_bundle.getString("KFWlw_0008"));
            linksTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            loadModifiableLinks();
        }
        else if(model.getTask() == 2) {

            textLabel.setText(_bundle.getString("KFWlw_0009"));
            linksTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

            loadDeletableLinks();
        }
        else {

            throw new IllegalStateException ("Illegal task");
        }

        // Clearing first drops the previous visit's selection, whose indexes may not match the
        // reloaded list; the selection listener then disables Next until a restored selection
        // enables it again.
        linksTable.clearSelection();

        // Matches by object identity (==) against each wrapper's link object, not by equals; a
        // selected link that the current filters hide is not selected again. Each selected link
        // costs a scan of the list, which stops at the first hit.
        PBased[] selectedLinks = model.getSelectedLinks();
        if(selectedLinks != null) {

            // restore selections; have to chase through the links list to find
            // the index of the corresponding link wrapper
            for(int i=0; i<selectedLinks.length; i++) {

                for(int j=0; j<links.size(); j++) {

                    LinkWrapper linkWrapper = (LinkWrapper) links.get(j);
                    if(linkWrapper.linkData == selectedLinks[i]) {

                        linksTable.getSelectionModel().addSelectionInterval(j, j);
                        break;
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void prepareFocus() {

        // Gives the table keyboard focus when the page is shown.
        linksTable.requestFocus();
    }

    /**
     * {@inheritDoc}
     */
    public void updateButtonStates() {

        // Next is enabled exactly when at least one row is selected.
        selectionChanged();
    }

    /**
     * {@inheritDoc}
     */
    public void updateModel() {

        LinkWizardModel model = (LinkWizardModel) getWizard().getModel();
        
        // getSelectedRows returns rows in ascending order, and each maps back to its wrapped link
        // object; with no selection the model gets an empty array, not null.
        int[] selectedRows = linksTable.getSelectedRows();
        PBased[] selectedLinks = new PBased[selectedRows.length];
        for(int i=0; i<selectedRows.length; i++) {

            selectedLinks[i] = ((LinkWrapper) links.get(selectedRows[i])).linkData;
        }
        
        model.setSelectedLinks(selectedLinks);
    }

    // selection has changed
    private void selectionChanged() {

        boolean flag = linksTable.getSelectedRowCount() > 0 ? true : false;
        // Reaches the Next button through the wizard's nextButton field.
        getWizard().nextButton.setEnabled(flag);
    }

    // load links available for modification
    private void loadModifiableLinks() {

        LinkWizardModel model = (LinkWizardModel) getWizard().getModel();

        boolean isAdminMode = UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE");

        Sequence seq = model.getWorkspace().getLinks();

        links = new ArrayList();

        // Every link in the workspace gets a wrapper, and so an availability check, even when the
        // filters below then drop it.
        for(int i=0; i<seq.size(); i++) {

            LinkWrapper link = new LinkWrapper((PBased) seq.at(i));
            
            // With the hide box selected only available links pass; with it cleared, every link
            // goes on to the admin-mode rule.
            if(!hideLinksCheckBox.isSelected() || link.isAvailable()) {

                // if user is in admin mode then list all except user defined ones
                if(isAdminMode) {

                    // In admin mode, links that carry a non-empty user id are left out; for this
                    // task, user mode keeps every link that passed the check above.
                    if(! link.isUserDefined()) {

                        links.add(link);
                    }
                }

                // otherwise list all links
                else {

                    links.add(link);
                }
            }
        }
    }

    // load links available for deletion; the rules are:  in admin mode, can
    // delete built-ins, but not user defined; in user mode, can delete
    // user defined links, but not built-ins
    private void loadDeletableLinks() {

        LinkWizardModel model = (LinkWizardModel) getWizard().getModel();

        boolean isAdminMode = UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE");

        Sequence seq = model.getWorkspace().getLinks();

        links = new ArrayList();

        for(int i=0; i<seq.size(); i++) {

            LinkWrapper link = new LinkWrapper((PBased) seq.at(i));
            
            // Uses the same availability check as loadModifiableLinks; only the user-mode branch
            // differs, keeping user-defined links alone.
            if(!hideLinksCheckBox.isSelected() || link.isAvailable()) {

                // if user is in admin mode then list only built-ins (product defined)
                if(isAdminMode) {

                    if(! link.isUserDefined()) {

                        links.add(link);
                    }
                }

                // else list only user defined
                else {

                    if(link.isUserDefined()) {

                        links.add(link);
                    }
                }
            }
        }
    }

    // hideLinks checkbox selection has changed
    private void hideLinksSelectionChanged() {

        // Reloads the list for the current task and fires a full data change, which makes the
        // JTable clear its selection, so the selection listener disables Next until the user
        // selects again.
        LinkWizardModel model = (LinkWizardModel) getWizard().getModel();

        if(model.getTask() == 1) {

            loadModifiableLinks();
            linksTableModel.fireTableDataChanged();
        }
        else if(model.getTask() == 2) {

            loadDeletableLinks();
            linksTableModel.fireTableDataChanged();
        }
        else {

            throw new IllegalStateException ("Illegal task");
        }
    }

    //-----------------------------------------------------------------------
    //  Links table model
    //-----------------------------------------------------------------------

    private class LinksTableModel extends AbstractTableModel {

        /**
         * Headers for name, version, description and user id, with the default case giving the
         * availability column at index 4.
         */
        public String getColumnName(int col) {

            switch(col) {

                case 0: return _bundle.getString("KFWlw_0011");
                case 1: return _bundle.getString("KFWlw_0011a");
                case 2: return _bundle.getString("KFWlw_0014");
                case 3: return _bundle.getString("KFWlw_0013");
                default: return _bundle.getString("KFWlw_0012");
            }
        }

        public int getColumnCount() {

            return 5;
        }

        public int getRowCount() {

            return links.size();
        }

        /**
         * Index 4 shows one of two bundle strings, chosen by isAvailable.
         */
        public Object getValueAt(int row, int col) {

            LinkWrapper link = (LinkWrapper) links.get(row);

            switch(col) {

                case 0: return (link.getName());
                case 1: return (link.getVersion());
                case 2: return (link.getDescription());
                case 3: return (link.getUserId());
                default: 
                    if(link.isAvailable()) return(_bundle.getString("KFWlw_0015"));
                    else return(_bundle.getString("KFWlw_0016"));
            }
        }
    }

    //-----------------------------------------------------------------------
    //  Link wrapper class; thin wrapper to simplify link access
    //-----------------------------------------------------------------------

    public class LinkWrapper {

        /**
         * The wrapped link object; prepareFromModel compares against this exact instance and
         * updateModel returns it.
         */
        public PBased linkData;
        private boolean isAvailable;

        /**
         * Availability is computed once here: the Link held in one of the object's properties gets
         * the workspace's model context pushed, is asked contextIsAvailable, and then has the
         * context popped, so each push is paired with this pop. Later changes to the context show
         * only after a reload builds new wrappers.
         */
        public LinkWrapper(PBased linkData) {

            LinkWizardModel model = (LinkWizardModel) getWizard().getModel();

            this.linkData = linkData;

            Link link = (Link) this.linkData.getProperty("-2081");
            link.pushLinkContext(model.getWorkspace().getModelContext(), true);
            isAvailable = link.contextIsAvailable(model.getWorkspace().getModelContext());
            link.popLinkContext(model.getWorkspace().getModelContext());
        }

        public String getName() {

            return NamedAttributeHelper.resolveText((String) linkData.getProperty("-2078"));
        }

        public boolean isAvailable() {

            return isAvailable;
        }

        public boolean isUserDefined() {

            // A link counts as user-defined when the property read by getUserId holds a non-empty
            // string.
            String s = (String) linkData.getProperty("-2080");
            return (s != null && s.length() > 0) ? true : false;
        }

        /**
         * Falls back to a bundle string when the user id is null or empty, so this column is never
         * blank.
         */
        public String getUserId() {

            String s = (String) linkData.getProperty("-2080");
            if(s == null || s.length() == 0) {

                s = _bundle.getString("KFWlw_0016a");
            }

            return s;
        }

        public String getDescription() {

            return NamedAttributeHelper.resolveText((String) linkData.getProperty("-2072"));
        }

        public String getVersion() {

            // The version is the text after the first colon: a value "x:y:z" gives "y:z" and "x:"
            // gives an empty string; a null value or one without a colon also gives an empty
            // string.
            String s, v;
            s = "";
            v = (String) linkData.getProperty("-2074");
            if(v != null && v.indexOf(":") >= 0) {

                s = v.substring(v.indexOf(":") + 1, v.length());
            }
            return(s);
        }
    }

    //-----------------------------------------------------------------------
    //  My Table Cell Renderer
    //-----------------------------------------------------------------------

    private class MyTableCellRenderer implements TableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column) {

            // Needs a non-null cell value from the table model.
            String text = value.toString();

            JLabel lab = new JLabel(text);

            // set a tool tip on the cell when the text is wider than the column
            int width = tcm.getColumn(column).getWidth();
            // A tool tip is set only when the text's pixel width exceeds the column's current
            // width: in a 100-pixel column, a 140-pixel description gets its full text as a tool
            // tip and an 80-pixel one gets none.
            FontMetrics fm = lab.getFontMetrics(lab.getFont());
            int textWidth = fm.stringWidth(text);
            if(textWidth > width) lab.setToolTipText(text);

            // Opaque so the background color set below is actually painted.
            lab.setOpaque(true);

            lab.setForeground(isSelected ? fgTextSel : fgText);
            lab.setBackground(isSelected ? bgTextSel : bgText);

            // The focus border goes only on a cell that is both focused and selected.
            lab.setBorder((hasFocus && isSelected) ? focusBorder : noFocusBorder);

            return(lab);
        }
    }

    //-----------------------------------------------------------------------
    //  Tool Tip Table class; overriding makes it multi-line tool tip
    //-----------------------------------------------------------------------

    private class ToolTipTable extends JTable {

        public ToolTipTable(TableModel model) {

            super(model);
        }

        /**
         * Tool tips for the table come from MultiLineToolTip built with MAX_TIP_LENGTH instead of
         * the default JToolTip.
         */
        public JToolTip createToolTip() {

            return(new MultiLineToolTip(MAX_TIP_LENGTH));
        }
    }
}
